/*
 * Builds one badge tile as an image view and a label, and decides what a tap does. A locked badge,
 * one not downloaded, or an offline device gets a toast; otherwise a share popup opens. The popup
 * loads the badge bitmap from the content folder. It sends the bitmap to Facebook through the
 * badges screen's static share dialog, to Twitter or any app through a send intent started for
 * result with code 1, or to the WeChat timeline through the badges screen's static api. The tile
 * must live in a BadgesActivity, since sharing casts its context to one.
 */
package com.welranor.dynedplus.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.welranor.dynedplus.BadgesActivity;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.util.AppUtil;
import com.welranor.dynedplus.util.InternetUtil;
import com.welranor.dynedplus.util.Util;

/**
 * One badge of the badges screen: the badge image over its label. Tapping an earned badge whose
 * image is on the device opens the share popup; the bonus for sharing is paid by BadgesActivity.
 */
public class ImageLinearLayout extends LinearLayout {
    private ImageView imgView;
    private TextView txtView;
    /**
     * Its code picks the badge folder, and its name titles the image saved for sharing.
     */
    private Level level;
    private int unitIndex;
    /**
     * A new popup is built on each tap; the field lets every button listener dismiss it.
     */
    private Dialog popupShare;

    /**
     * unitIndex is 0-based; the badge image is CONTENT_FILE_PATH/code/unit(unitIndex+1).png.
     */
    public ImageLinearLayout(Context context, Level level, int unitIndex) {
        super(context);
        this.level = level;
        this.unitIndex = unitIndex;
        imgView = new ImageView(context);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        txtView = new TextView(context);
        txtView.setGravity(Gravity.CENTER);
        // The image is added before the label, so it comes first in the row or column.
        addView(imgView);
        addView(txtView);
    }

    /**
     * Callers put the badge picture through this view; this class never loads one into it.
     */
    public ImageView getImgView() {
        return imgView;
    }

    /**
     * Sets what a tap does: a locked or not yet downloaded badge only says why it can't be
     * shared.
     */
    public void setImageResource(final boolean isLock, final boolean isUnDownload) {
        // Replaces any earlier listener. The two flags are fixed now, while connectivity is
        // checked again on every tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLock) {
                    Toast.makeText(getContext(), R.string.badge_locked, Toast.LENGTH_LONG).show();
                } else if (isUnDownload) {
                    Toast.makeText(getContext(), R.string.badge_not_downloaded, Toast.LENGTH_LONG).show();
                } else if (InternetUtil.isOnline(getContext())) {
                    shareDialog();
                } else {
                    Toast.makeText(getContext(), R.string.badge_share_offline, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void setTxtView(String text) {
        txtView.setText(text);
    }

    /**
     * Square side in px.
     */
    public void setImgSize(int size) {
        imgView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
    }

    /**
     * Size in px, not sp.
     */
    public void setTxtSize(int size) {
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Same targets as the lesson share popup. The badges screen holds the Facebook dialog with its
     * bonus callback and the WeChat api, and pays the bonus when the chooser returns RESULT_OK for
     * request code 1.
     */
    private void shareDialog() {
        // Throws ClassCastException if the tile was created with any other context.
        final BadgesActivity activity = (BadgesActivity) getContext();
        // With level code A1 and unitIndex 2 this reads CONTENT_FILE_PATH + "/A1/unit3.png";
        // decodeFile returns null when the file is missing or unreadable.
        final Bitmap image = BitmapFactory.decodeFile(Constant.CONTENT_FILE_PATH + "/" + level.getCode() + "/unit" + (unitIndex + 1) + ".png");

        popupShare = new Dialog(activity, android.R.style.Theme_Translucent);
        popupShare.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // A window feature must be requested before setContentView, so this order is needed.
        popupShare.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key does not close it; only the buttons dismiss it.
        popupShare.setCancelable(false);
        popupShare.setContentView(R.layout.popup_share);

        ImageView btnFacebook = (ImageView) popupShare.findViewById(R.id.btnFacebook);
        ImageView btnTwitter = (ImageView) popupShare.findViewById(R.id.btnTwitter);
        ImageView btnWechat = (ImageView) popupShare.findViewById(R.id.btnWechat);
        ImageView btnMore = (ImageView) popupShare.findViewById(R.id.btnMore);
        Button btnCancel = (Button) popupShare.findViewById(R.id.btnCancel);

        btnFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed after each target button, whether the share started or
                // only the install toast appeared.
                if (AppUtil.isAppInstalled(activity, "com.facebook.katana")) {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                    // Goes through the dialog held by BadgesActivity so its callback receives the
                    // result.
                    BadgesActivity.shareDialog.show(content);
                } else {
                    Toast.makeText(activity, R.string.badge_install_facebook, Toast.LENGTH_LONG).show();
                }
                popupShare.dismiss();
            }
        });

        btnTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isAppInstalled(activity, "com.twitter.android")) {
                    sharePackage(activity, image, "com.twitter.android");
                } else {
                    Toast.makeText(activity, R.string.badge_install_twitter, Toast.LENGTH_LONG).show();
                }
                popupShare.dismiss();
            }
        });

        btnWechat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isAppInstalled(activity, "com.tencent.mm")) {
                    wechatShare(image);
                } else {
                    Toast.makeText(activity, R.string.badge_install_wechat, Toast.LENGTH_LONG).show();
                }
                popupShare.dismiss();
            }
        });

        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty package name makes sharePackage open the system chooser.
                sharePackage(activity, image, "");
                popupShare.dismiss();
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShare.dismiss();
            }
        });

        popupShare.show();
    }

    /**
     * An empty package name opens the system chooser; otherwise the intent goes straight to that
     * app.
     */
    private void sharePackage(BadgesActivity activity, Bitmap image, String packages) {
        // insertImage stores the bitmap in the shared media store and returns its content URI as
        // text, or null on failure; for unit index 2 of a level named Beginner the title is
        // "Beginner Unit 3 Badge".
        String pathofBmp = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, level.getName() + " Unit " + (unitIndex + 1) + " Badge", null);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        // The receiving app reads the image through this URI rather than the file path.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofBmp));

        if (!packages.isEmpty()) {
            share.setPackage(packages);
            // Request code 1 is the one BadgesActivity checks before paying the share bonus.
            activity.startActivityForResult(share, 1);
        } else {
            activity.startActivityForResult(Intent.createChooser(share, activity.getString(R.string.badge_share_via)), 1);
        }
    }

    /**
     * Posts the badge to the WeChat timeline; WXEntryActivity pays the bonus when WeChat answers.
     */
    private void wechatShare(Bitmap image) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = new WXImageObject(image);
        // WeChat gets a separate small preview, a 150 by 150 copy turned into bytes by
        // Util.bmpToByteArray.
        msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(image, 150, 150, true), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each request's transaction text different, e.g. img followed by
        // the milliseconds.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // Timeline posts to the user's feed instead of a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        BadgesActivity.api.sendReq(req);
    }
}
