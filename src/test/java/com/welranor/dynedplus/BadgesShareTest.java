/*
 * Tests the badge screen and the share bonus. badgesOfTwoFinishedUnits rewrites the stored level
 * info so units 1 and 2 of level 1 are finished, and leaves only unit 1's badge image on disk.
 * lessonA unpacks level 1's zip from the test server and opens its first lesson directly. Points
 * are compared in three places: the stored level info (reloadedPoint), the preferences (getPoint)
 * and the server (serverPoint). Tests check that one share pays the bonus exactly once, through
 * the WeChat screen even after a second onStart, and through the chooser or a Facebook result.
 * Shares without a network must close their progress dialog and show a toast.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.facebook.internal.NativeProtocol;
import com.welranor.dynedplus.component.ImageLinearLayout;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.model.levelcontent.DPLevel;
import com.welranor.dynedplus.model.levelcontent.DPUnit;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.util.AppUtil;
import com.welranor.dynedplus.wxapi.AppRegister;
import com.welranor.dynedplus.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Badges, and sharing a badge or a lesson result for the share bonus. */
public class BadgesShareTest extends AppTest {

    /**
     * The bonus per share, read from the server's point parameters; this call sends no app key.
     */
    private static int bonus() throws Exception {
        return call("GET", "/point/parameter", null).getJSONObject("parameter").getInt("socialmedia_share");
    }

    /** The point of the stored level info, i.e. of the last level info load. */
    private static int reloadedPoint() {
        try {
            return new JSONObject(pref().getLevelInfoJson()).getInt("point");
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * The server's current point for the signed-in user, asked with the stored app key.
     */
    private static int serverPoint() throws Exception {
        return call("GET", "/level/info", pref().getAppKey()).getInt("point");
    }

    /**
     * Registers the package with Robolectric's package manager, so the app sees that app as
     * installed.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Badges sit in rows of two under the first layout_parents found in the pager. Example: index
     * 5 is row 2, column 1.
     */
    private static ImageLinearLayout badge(BadgesActivity badges, int index) {
        ViewGroup page = (ViewGroup) badges.findViewById(R.id.pager).findViewById(R.id.layout_parents);
        return (ImageLinearLayout) ((ViewGroup) page.getChildAt(index / 2)).getChildAt(index % 2);
    }

    /** A user who finished units 1 and 2 of level 1 (unit 3 open) and has only unit 1's badge image on the device. */
    private static BadgesActivity badgesOfTwoFinishedUnits() throws Exception {
        signedInUser();
        JSONObject info = new JSONObject(pref().getLevelInfoJson());
        JSONArray units = info.getJSONArray("level_info").getJSONObject(0).getJSONArray("units");
        // Units 1 to 3 get lock 0. The u < 2 test in the inner condition unlocks the lessons of
        // units 1 and 2 only, so unit 3 is open with every lesson still locked.
        for (int u = 0; u < 3; u++) {
            units.getJSONObject(u).put("lock", 0);
            JSONArray lessons = units.getJSONObject(u).getJSONArray("lessons");
            for (int k = 0; u < 2 && k < lessons.length(); k++) lessons.getJSONObject(k).put("lock", 0);
        }
        pref().setLevelInfoJson(info.toString());
        File dir = new File(Constant.CONTENT_FILE_PATH + "L1");
        dir.mkdirs();
        // Deleting unit2.png leaves the second finished unit without a badge image on the device.
        new File(dir, "unit2.png").delete();
        // A blank 20x20 PNG is enough to give unit 1 a badge image loaded from a file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "unit1.png"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return start(BadgesActivity.class, new Intent());
    }

    /** Level 1's content unpacked as home does, and lesson LA of unit 1 opened. */
    private static LessonActivity lessonA() throws Exception {
        signedInUser();
        // Streams the level zip and writes each entry under the content path, creating parent
        // folders as it goes.
        try (ZipInputStream zip = new ZipInputStream(new URL(DOMAIN + "/files/L1.zip").openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                File f = new File(Constant.CONTENT_FILE_PATH + e.getName());
                f.getParentFile().mkdirs();
                // Files.copy reads only up to the end of the current zip entry, so the next
                // getNextEntry call continues from there.
                if (!e.isDirectory()) Files.copy(zip, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The lesson screen reads this static list. It is filled from the stored level info
        // because home is never opened here.
        HomeActivity.levels = Level.parseLevels(pref().getLevelInfoJson());
        DPUnit unit = DPLevel.parseLevel(AppUtil.readTextFile(new File(Constant.CONTENT_FILE_PATH + "L1/L1.json"))).getListUnit().get(0);
        return start(LessonActivity.class, new Intent().putExtra("ValueLevel", "Starter").putExtra("ValueUnit", 0)
                .putExtra("ValueDetailUnit", unit.getDesc()).putExtra("ValueLevelCode", "L1").putExtra("ValueUnitCode", unit.getCode())
                .putExtra("ValueLesson", unit.getListLesson().get(0)).putExtra("ValueMaxUnit", 12).putExtra("ValuePositonLevel", 0)
                .putExtra("ValuePositonLesson", 0).putExtra("ValueMaxLevel", 6));
    }

    /** The lesson's result popup (shown at the end of a lesson) up, "Share!" tapped: the share popup. */
    private static Dialog sharePopup(LessonActivity lesson) throws Exception {
        // The lesson's private result popup is taken by reflection and shown, as at the end of a
        // lesson, and its Share button then opens the share popup.
        Field field = LessonActivity.class.getDeclaredField("popup");
        field.setAccessible(true);
        Dialog popup = (Dialog) field.get(lesson);
        popup.show();
        idleFor(100);
        popup.findViewById(R.id.share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void badgesShowEachUnitAsEarnedNotDownloadedOrLocked() throws Exception {
        BadgesActivity badges = badgesOfTwoFinishedUnits();
        ViewPager pager = (ViewPager) badges.findViewById(R.id.pager);
        // One pager page for each of 6 levels.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Level 1", pager.getAdapter().getPageTitle(0));
        // -1 means the drawable was not created from a resource, so it came from the unit1.png
        // file.
        assertEquals(-1, shadowOf(badge(badges, 0).getImgView().getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_badge_download, shadowOf(badge(badges, 1).getImgView().getDrawable()).getCreatedFromResId());
        // Unit 3 is open but has no unlocked lessons, and it still shows the lock, as units 4 to
        // 12 do.
        for (int i = 2; i < 12; i++) {
            assertEquals("unit " + (i + 1), R.mipmap.icon_lock, shadowOf(badge(badges, i).getImgView().getDrawable()).getCreatedFromResId());
        }
        badge(badges, 2).performClick();
        assertEquals(badges.getString(R.string.badge_locked), lastToast());
        badge(badges, 1).performClick();
        assertEquals(badges.getString(R.string.badge_not_downloaded), lastToast());
        badge(badges, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnWechat).isShown());
    }

    @Test
    public void badgeShareBonusWithoutNetworkClosesItsProgressAndSaysSoThroughTheChooserOrWeChat() throws Exception {
        BadgesActivity badges = badgesOfTwoFinishedUnits();
        // Gives the content resolver a stream for this media store URI, so inserting the shared
        // image there succeeds.
        shadowOf(badges.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                new ByteArrayOutputStream());
        badge(badges, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMore).performClick();
        // The network is cut only after the chooser has been started, so the failure hits the
        // bonus call made on its result.
        offline();
        shadowOf(badges).receiveResult(nextStarted(badges), Activity.RESULT_OK, new Intent());
        waitUntil(() -> lastToast() != null);
        assertEquals("Connection failed, " + badges.getString(R.string.try_again_later), lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // through WeChat, the WeChat screen says so and closes
        install("com.tencent.mm");
        // Runs the app's WeChat registration receiver now that the WeChat package is installed.
        new AppRegister().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        badge(badges, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWechat).performClick();
        WXEntryActivity wx = start(WXEntryActivity.class, nextStarted(badges));
        waitUntil(wx::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // One toast from the chooser attempt and one from the WeChat attempt, and no others.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void badgeSharedToWeChatPaysTheBonusOnceAndThroughTheChooserToo() throws Exception {
        BadgesActivity badges = badgesOfTwoFinishedUnits();
        install("com.tencent.mm");
        new AppRegister().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        badge(badges, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWechat).performClick();
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, nextStarted(badges)).setup();
        // the user leaves and comes back while the bonus is being paid: a second onStart
        wx.pause().stop().restart();
        waitUntil(() -> reloadedPoint() > 0);
        // The point must equal one bonus in the stored info, the preferences and on the server,
        // even after the second onStart.
        int bonus = bonus();
        assertEquals(bonus, reloadedPoint());
        assertEquals(bonus, pref().getPoint());
        assertEquals(bonus, serverPoint());
        assertTrue(wx.get().isFinishing());

        // the device's media store takes the shared image
        shadowOf(badges.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                new ByteArrayOutputStream());
        badge(badges, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMore).performClick();
        shadowOf(badges).receiveResult(nextStarted(badges), Activity.RESULT_OK, new Intent());
        // A second share through the chooser must add a second bonus, bringing the total to 2 ×
        // bonus.
        waitUntil(() -> reloadedPoint() > bonus);
        assertEquals(2 * bonus, pref().getPoint());
    }

    @Test
    public void lessonResultSharedThroughTheChooserOrFacebookPaysTheBonus() throws Exception {
        LessonActivity lesson = lessonA();
        int bonus = bonus();
        // the device's media store takes the shared image
        shadowOf(lesson.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                new ByteArrayOutputStream());
        sharePopup(lesson).findViewById(R.id.btnMore).performClick();
        Intent chooser = nextStarted(lesson);
        // The More button must start a system chooser; its RESULT_OK is what triggers the bonus.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(lesson).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        waitUntil(() -> reloadedPoint() > 0);
        assertEquals(bonus, pref().getPoint());

        install("com.facebook.katana");
        // no Google Play services here for the Facebook SDK's advertising id
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // With the Facebook app installed, its button starts an intent to that app, whose result
        // is faked below.
        sharePopup(lesson).findViewById(R.id.btnFacebook).performClick();
        Intent facebook = nextStarted(lesson);
        // Facebook answers that the photo was posted
        Bundle posted = new Bundle();
        posted.putString("completionGesture", "post");
        posted.putString("postId", "1");
        // Wraps the posted result in the Facebook SDK's protocol result intent, in the form the
        // app receives after a post.
        shadowOf(lesson).receiveResult(facebook, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(facebook, posted, null));
        waitUntil(() -> reloadedPoint() > bonus);
        assertEquals(2 * bonus, pref().getPoint());
        // The second bonus must reach the server too, not only the stored point.
        assertEquals(2 * bonus, serverPoint());
    }
}
