/*
 * Abstract activity base that lays out a screen as a coloured header toolbar, a body holding the
 * subclass's own layout, and an optional footer slider of advertisement banners. A subclass calls
 * one of the public init overloads. The shared path sets the content view, measures the display,
 * finds the views, inflates the given layout into the body, then sizes the header, footer and body
 * from the screen. The footer banners come from a JSON list fetched from the ads URL and cached in
 * preferences, with each image saved as a local file and shown in list order. When no device token
 * is stored, it also picks a push type and may register with the Baidu push service, posting the
 * token later.
 */
package com.welranor.dynedplus.util;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.adapter.BannerAdapter;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.model.general.Display;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.codetail.animation.SupportAnimator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HeaderWelraNor extends AppCompatActivity {
    /**
     * Used by the init overloads that take no title argument, and replaced by each setTitle call.
     */
    private String title="WelraNor Plus";
    private LinearLayout toolbar_left, toolbar_center, toolbar_right, body, line;
    private LinearLayout header;
    private SliderLayout footer;
    private TextView toolbar_title;
    /**
     * Hex colour string that Color.parseColor reads for the header, body and header buttons. Only
     * the String-colour init overload changes it, and it does so before init() reads it.
     */
    private String bgColor = "#ffffff";
    /**
     * Set by initSize; onRestart resumes the slider's auto cycle only when it is true.
     */
    private boolean footerIs = false;
    private List<ImageButton> btnLefts, btnRights;

    /**
     * Pixel sizes filled during init: deviceSize from the display metrics, the other three by
     * initSize. All are null before init, so the getters, button helpers and getValueDynamic must
     * run after it.
     */
    private Display deviceSize, headerSize, footerSize, bodySize;

    /**
     * Screen width in pixels, taken from the same display metrics as deviceSize.
     */
    int width=0;

    /**
     * Target for a banner click. Each advertisement parsed in Banner overwrites it; each slide keeps
     * the link of its own advertisement.
     */
    private String destiantion = "http://www.amazon.com/Example-Vendor-App/dp/B000000000";
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The menu key is consumed and does nothing
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keycode, e);
    }
    /**
     * Finds the views of header_welranor, so it must run after setContentView. It also applies
     * bgColor to the header and body, configures the slider and starts with empty button lists.
     */
    private void init(){
        this.header =(LinearLayout) findViewById(R.id.header);
        this.header.setBackgroundColor(Color.parseColor(bgColor));
        this.toolbar_left =(LinearLayout) findViewById(R.id.toolbar_left);
        this.toolbar_center =(LinearLayout) findViewById(R.id.toolbar_center);
        this.toolbar_right =(LinearLayout) findViewById(R.id.toolbar_right);
        this.line = (LinearLayout)findViewById(R.id.line);
        this.body=(LinearLayout) findViewById(R.id.body);
        this.body.setBackgroundColor(Color.parseColor(bgColor));
        this.footer=(SliderLayout) findViewById(R.id.footer);
        setSlider();
        this.toolbar_title=(TextView) findViewById(R.id.toolbar_title);
        this.btnLefts = new ArrayList<ImageButton>();
        this.btnRights = new ArrayList<ImageButton>();
    }

    public void init(int view){
        init(view,this.title, false);
    }

    /**
     * Keeps the current title; isFooter decides whether the banner footer is sized and filled.
     */
    public void init(int view, boolean isFooter){
        init(view,this.title, isFooter);
    }

    /**
     * Order matters here. The device size must be known before initSize, the views must be found
     * by init() before the body is filled, and the title view must exist before setTitle. The push
     * registration runs only while no device token is stored yet, under the push type that the
     * Play services check gives.
     */
    public void init(int view, String title, boolean isFooter){
        setContentView(R.layout.header_welranor);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.width = displaymetrics.widthPixels;

        initSizeDevice();
        init();
        addLayoutToBody(view);
        setTitle(title);
        initSize(isFooter);

        if (PreferencesUtil.getInstance(this).getDEVICE_TOKEN().isEmpty()) {
            PreferencesUtil.getInstance(this).setPushType(isGoogelPlayInstalled() ? "gcm" : "baidu");
            BaiduRegister();
        }
    }

    /**
     * bgColor is set before the shared init path so that init() applies it to the header and body;
     * no footer is shown. The string must be one Color.parseColor accepts, or it throws.
     */
    public void init(int view, String title, String color){
        this.bgColor = color;
        init(view,title, false);
    }

    /**
     * Splits the screen into header, footer and body heights in pixels. For a 1080×1920 portrait
     * screen the header is 1920×0.07 = 134, the footer (when enabled) is 1080×0.15 = 162, the body
     * is 1920−134−162 = 1624 and the title text is 67 px. In landscape 1920×1080 the header is
     * 1920×0.08 = 153.
     */
    private void initSize(boolean isFooter){
        int w = (int) deviceSize.getWidth();
        int h = 0;
        // Header height: 7% of height in portrait, 8% of width in landscape
        if(deviceSize.getHeight()>deviceSize.getWidth()){
            h =(int)(deviceSize.getHeight() * 0.07);
        }
        else{
            h = (int)(deviceSize.getWidth() * 0.08);
        }
        this.headerSize = new Display(w, h);
        this.header.getLayoutParams().width = w;
        this.header.getLayoutParams().height = h;

        // Without a footer, hFooter stays 0 and footerSize is recorded as 0×0, so the body takes
        // all the height below the header.
        int hFooter = 0;
        this.footerSize = new Display(0,hFooter);
        this.footerIs = isFooter;
        if(isFooter){
            hFooter = (int)(deviceSize.getWidth() * 0.15);
            this.footerSize = new Display(w, hFooter);
            this.footer.getLayoutParams().width = w;
            this.footer.getLayoutParams().height = hFooter;
            this.footer.setBackgroundColor(Color.TRANSPARENT);

            // When online, the banner list is fetched and compared with the cached copy. When
            // offline, slides are built from the cached JSON and the image files already on disk.
            if (InternetUtil.isOnline(this)) {
                initFooter();
            } else {
                Banner(false,false);
            }
        }
        else{
            // The slider is stopped when no footer is wanted, and onRestart will not start it
            // again because footerIs is false.
            this.footer.stopAutoCycle();
        }

        h = (int)(this.deviceSize.getHeight()-this.headerSize.getHeight()-hFooter);
        this.body.getLayoutParams().height = h;
        this.bodySize = new Display(w,h);
        this.toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.headerSize.getHeight()/2.0));
    }

    private void initSizeDevice(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.deviceSize = new Display(displaymetrics.widthPixels,displaymetrics.heightPixels);
    }


    /**
     * Slides fade into each other every 5000 ms while auto cycling, with no page indicator.
     */
    private void setSlider(){

        this.footer.setPresetTransformer(SliderLayout.Transformer.Fade);
        this.footer.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        this.footer.setDuration(5000);

    }

    /**
     * Returns true only when the Play services check gives SUCCESS; any other result makes init
     * choose the baidu push type.
     */
    private boolean isGoogelPlayInstalled() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    private InternetTask internetTask;
    /**
     * Fetches the advertisement JSON from URL_ADS. If nothing is cached yet, the result is stored
     * and the images are downloaded without deleting old files. If it differs from the cache
     * (comparing trimmed text, ignoring case), it replaces the cache and the images are downloaded
     * over deleted files. If it is identical, the existing files are used. On a connection error
     * nothing is added, so the footer stays empty.
     */
    private void initFooter(){
        internetTask = new InternetTask(this, new InternetConnectionListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onDone(String result) {
                if (PreferencesUtil.getInstance(HeaderWelraNor.this).getBANNER_JSON().isEmpty()) {
                    Log.d("BANNER", "BANNER KOSONG");
                    PreferencesUtil.getInstance(HeaderWelraNor.this).setBANNER_JSON(result);
                    Banner(true, false);
                } else if (!PreferencesUtil.getInstance(HeaderWelraNor.this).getBANNER_JSON().trim().equalsIgnoreCase(result.trim())) {
                    Log.d("BANNER", "BANNER DOWNLOAD ULANG");
                    PreferencesUtil.getInstance(HeaderWelraNor.this).setBANNER_JSON(result);
                    Banner(true, true);
                } else {
                    Log.d("BANNER", "BANNER OFFLINE");
                    Banner(false, false);
                }
            }

            @Override
            public void onConnectionError(String errorMessage) {
            }
        });
        internetTask.execute(URLAddress.URL_ADS);
    }

    /**
     * isDownload fetches the images again and isNewData deletes the old files first. The slides
     * always load from the local files banner1, banner2 and so on. When downloading, each slide is
     * added only once its file is written, still in list order.
     */
    private void Banner(boolean isDownload, boolean isNewData){
        try {
            // Counts slides across all advertisements, so the files are named banner1, banner2 …
            // over the whole list and the count does not restart for each advertisement.
            int banner=0;
            JSONObject test = new JSONObject(PreferencesUtil.getInstance(this).getBANNER_JSON());
            JSONArray array = test.getJSONArray("advertisement");
            for (int ads = 0; ads < array.length(); ads++) {

                JSONObject advert = array.getJSONObject(ads);
                // The push type stored in init selects china_url for baidu and android_url
                // otherwise.
                if(PreferencesUtil.getInstance(this).getPushType().equalsIgnoreCase("baidu")){
                    this.destiantion = advert.getString("china_url");
                } else {
                    this.destiantion = advert.getString("android_url");
                }
                final String destination = this.destiantion;
                JSONArray bannerss = advert.getJSONArray("banners");

                int widthTemp = 0;

                // Only the widest banner images are used
                for (int i = 0; i < bannerss.length(); i++) {
                    if(bannerss.getJSONObject(i).getInt("width")>widthTemp){
                        widthTemp=bannerss.getJSONObject(i).getInt("width");
                    }

                }



                // Example: widths 320, 480 and 480 give widthTemp 480, so the second and third
                // entries become slides and the 320 one is skipped; every tie counts.
                for (int i = 0; i < bannerss.length(); i++){
                    if(bannerss.getJSONObject(i).getInt("width")==widthTemp){
                        banner++;
                        // The slide's image path is fixed here, before any download; the file has
                        // to be at that path by the time the slide is added to the footer.
                        BannerAdapter textSliderBankAgama = new BannerAdapter(getApplicationContext());

                        textSliderBankAgama
                                .image("file://" + Constant.CONTENT_FILE_PATH+"banner" + banner)
                                .setScaleType(BaseSliderView.ScaleType.Fit)
                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(destination)));
                                    }
                                });
                        int heightTemp;
                        if(width>widthTemp) {
                            heightTemp = AppUtil.dpToPixels(this, bannerss.getJSONObject(i).getInt("height")) + (width-widthTemp);
                        } else {
                            heightTemp = AppUtil.dpToPixels(this, bannerss.getJSONObject(i).getInt("height")) - (widthTemp-width);
                        }
                        if(isDownload && isNewData) {
                            downloadBanner("banner" + banner, true, bannerss.getJSONObject(i).getString("image"), textSliderBankAgama);
                        }
                        else if(isDownload){
                            downloadBanner("banner" + banner, false, bannerss.getJSONObject(i).getString("image"), textSliderBankAgama);
                        }
                        else {
                            // When the data is offline or unchanged, the slide is added at once
                            // and depends on files written by an earlier download.
                            this.footer.addSlider(textSliderBankAgama);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The most recently started download thread. Each new thread joins it before adding its slide,
     * which chains the threads.
     */
    private Thread lastBannerDownload;

    /**
     * Existing files are deleted only when isNewFile is true. In every case the download runs on a
     * new thread, so the file may not exist yet when this method returns; the slide is added to the
     * footer once the file is written, after the slides of the downloads started before it.
     */
    private void downloadBanner(final String fileName, boolean isNewFile, final String url, final BaseSliderView slide){
        if (AppUtil.isFileExist(Constant.CONTENT_FILE_PATH + fileName) && isNewFile) {
            boolean delete = AppUtil.deleteFile(Constant.CONTENT_FILE_PATH + fileName);
            System.out.println(fileName + " Banner deleted");
        }

        // Captured before lastBannerDownload is replaced, so the new thread waits on its
        // predecessor and not on itself.
        final Thread previous = lastBannerDownload;
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OtherUtil.uilImageDownload(HeaderWelraNor.this, url, Constant.CONTENT_FILE_PATH + fileName);
                    // The join comes after this file's download, so the downloads run in parallel
                    // and only the adding of slides is ordered.
                    if (previous != null) {
                        previous.join();
                    }
                    // addSlider changes views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            footer.addSlider(slide);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        lastBannerDownload = mThread;
        mThread.start();
    }

    /**
     * Inflates the subclass layout with no parent and adds it to the body; the layout's root must
     * be a LinearLayout or the cast fails.
     */
    private void addLayoutToBody(int view){
        LinearLayout layout_add_to_body =(LinearLayout)LayoutInflater.from(HeaderWelraNor.this).inflate(view,null,false);
        this.body.addView(layout_add_to_body);

    }

    /**
     * Writes to toolbar_title, so it works only after init() has found the views.
     */
    public void setTitle(String title){
        this.title = title;
        this.toolbar_title.setText(this.title);
    }

    public void setColorHeader(int color){
        this.header.setBackgroundColor(color);
    }

    public void setColorLine(int color){
        this.line.setBackgroundColor(color);
    }

    /**
     * Adds a square button to the header. The drawable must be a BitmapDrawable; it is scaled to
     * 80% of the header height (for example 134 → 107 px) inside a button as tall as the header.
     * With a destination, a click starts that activity with LENGTH_DESTINATION_TOOLBAR set to the
     * source count and each source string under DESTINATION_TOOLBAR_0, _1 and so on; a null source
     * gives a count of 0. Any position other than 0 or 1 adds the button to neither side and
     * returns null.
     */
    public ImageButton addBtnActionHeader(int img, Class<?> destination, final String[] source, int position_layout){

        ImageButton imgBtn = imgButton();
        Drawable dr = ContextCompat.getDrawable(getApplicationContext(), img);
        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int) (this.headerSize.getHeight()*0.8), (int) (this.headerSize.getHeight()*0.8), true));

        imgBtn.setImageDrawable(d);

        final Class<?> the_destination = destination;
        final String[] the_source = source;
        if(destination != null){
            imgBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent read = new Intent(getApplicationContext(), the_destination);
                    read.putExtra("LENGTH_DESTINATION_TOOLBAR",(the_source!=null?the_source.length:0));
                    for(int i=0;i<(the_source!=null?the_source.length:0);i++){
                        read.putExtra("DESTINATION_TOOLBAR_"+i,the_source[i]);
                    }
                    startActivity(read);
                }
            });
        }

        // 0 = left toolbar, 1 = right toolbar
        if(position_layout == 0){
            this.toolbar_left.addView(imgBtn);
            this.btnLefts.add(imgBtn);
            return this.btnLefts.get(this.btnLefts.size()-1);
        }
        else if(position_layout == 1){
            this.toolbar_right.addView(imgBtn);
            this.btnRights.add(imgBtn);
            return this.btnRights.get(this.btnRights.size()-1);
        }
        return null;
    }

    /**
     * Square button whose side equals the header height, with the bgColor background; it needs
     * headerSize, so it can be used only after init.
     */
    private ImageButton imgButton(){
        ImageButton imgBtn = new ImageButton(this);
        imgBtn.setBackgroundColor(Color.parseColor(this.bgColor));
        imgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int size = (int) this.headerSize.getHeight();
        imgBtn.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return imgBtn;
    }

    /**
     * Balances the toolbars when one side has more buttons. The side with fewer buttons gets a
     * width of the header height minus a tenth, for example 134 − 13 = 121 px. Equal counts leave
     * both sides unchanged, so call it after all buttons are added.
     */
    public void setTitleInCenter(){
        int marginTitle = this.btnLefts.size()-this.btnRights.size();
        for(int i =0 ;i <(marginTitle>0?marginTitle:marginTitle*-1);i++) {

            if (marginTitle > 0) {
                this.toolbar_right.getLayoutParams().width = (int) this.headerSize.getHeight() - ((int)this.headerSize.getHeight())/10;
            } else if (marginTitle < 0) {
                this.toolbar_left.getLayoutParams().width = (int) this.headerSize.getHeight() - ((int)this.headerSize.getHeight())/10;
            }
        }
    }

    /**
     * The slider stops on every stop; onRestart restarts it only on screens with a footer.
     */
    @Override
    protected void onStop() {
        this.footer.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.footerIs) {
            this.footer.startAutoCycle();
        }
    }

    public Display getDeviceSize() {
        return deviceSize;
    }

    public Display getHeaderSize() {
        return headerSize;
    }

    public Display getFooterSize() {
        return footerSize;
    }

    public Display getBodySize() {
        return bodySize;
    }

    public LinearLayout getBody() {
        return body;
    }

    public LinearLayout getHeader() {
        return header;
    }

    /**
     * Reads the platform status_bar_height dimension in pixels and returns 0 when that resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the body width ('w') or height ('h') divided by per and rounded up. For example,
     * width 1080 with per 7 gives 1080/7 = 154 remainder 2, so 155. Any other axis gives 0. per
     * must not be 0.
     */
    public int getValueDynamic(char axis,int per){

        int diper = 0;
        if(axis == 'w'){
            diper = (int) getBodySize().getWidth();
        }
        else if(axis == 'h' ){
            diper = (int) getBodySize().getHeight();
        }
        // Divide the body size by per, rounding up
        int x = diper/per;
        if(diper%per !=0){
            x++;
        }

       return x;
    }

    private SupportAnimator animator;

    /**
     * Back finishes this activity directly instead of using the default handling.
     */
    public void onBackPressed() {
        finish();

    }

    /**
     * Registers only when no token is stored, the device is online and the push type is baidu.
     * PushManager starts with the api_key meta-data value, and notifications use the custom layout
     * with auto-cancel and vibration.
     */
    private void BaiduRegister() {
        String baiduRegId = PreferencesUtil.getInstance(this).getDEVICE_TOKEN();
        String PushType = PreferencesUtil.getInstance(this).getPushType();

        if (baiduRegId.isEmpty() && InternetUtil.isOnline(this) && PushType.equalsIgnoreCase("baidu")) {
            PushManager.startWork(getApplicationContext(),
                    0,
                    OtherUtil.getMetaValue(this, "api_key"));

            CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                    R.layout.notification_custom_builder,
                    R.id.notification_icon, R.id.notification_title,
                    R.id.notification_text);
            cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
            cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
            cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
            cBuilder.setLayoutDrawable(R.drawable.ic_stat_dynedplus_notif);
            cBuilder.setNotificationSound(Uri.withAppendedPath(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6")
                    .toString());
            PushManager.setNotificationBuilder(this, 1, cBuilder);

            // Give the push service a minute to deliver the token before sending it
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If no token has been stored after the delay, nothing is sent and no retry is
                    // scheduled.
                    if (!PreferencesUtil.getInstance(HeaderWelraNor.this).getDEVICE_TOKEN().isEmpty()) {
                        updateDeviceToken();
                    }
                }
            }, 60000);
        }
    }

    /**
     * Posts the stored token as X-Device-Token to DEVICE_TOKEN; success is only logged and errors
     * are ignored.
     */
    private void updateDeviceToken() {
        PostInternetTask postInternetTask = new PostInternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onConnectionError(String errorMessage) {

            }

            @Override
            public void onDone(String result) {
                Log.d("DeviceToken", "Device Token Updated");
            }
        });
        postInternetTask.addPair("X-Device-Token",  PreferencesUtil.getInstance(this).getDEVICE_TOKEN());
        postInternetTask.execute(URLAddress.DEVICE_TOKEN);
    }

}
