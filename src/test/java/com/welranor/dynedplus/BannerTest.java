/*
 * Tests the level screen's footer banner. Each test prepares the saved banner JSON and the cached
 * banner files under CONTENT_FILE_PATH, opens LevelActivity from home's level list and checks
 * through assertSlides that the SliderLayout has one slide per advertisement. Slide i+1 shows the
 * file banner(i+1), and a tap on it opens an ACTION_VIEW intent with that advertisement's link.
 * The first test holds back image downloads with a latch in the default ProxySelector, so it can
 * see that no slide appears before its image is stored. The last test checks that WeChat requests
 * are refused until the refresh broadcast arrives.
 */
package com.welranor.dynedplus;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welranor.dynedplus.constanta.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BannerTest extends AppTest {
    /**
     * The expected link of each slide, in slide order: ANDROID applies when the push type is gcm
     * and CHINA when it is baidu, as the tests below set them up.
     */
    private static final String[] ANDROID = {"https://www.example.com/android/learn", "https://www.example.com/android/grammar"};
    private static final String[] CHINA = {"https://www.example.cn/learn", "https://www.example.cn/grammar"};

    /** The level screen (a footer screen) opened from home as a user does; offline after the level is on the device. */
    private LevelActivity levelScreen(boolean online) {
        // Home starts the level screen itself; the intent it sends is taken and the activity is
        // started from it, so the level arrives with the extras home gives it.
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((ListView) home.findViewById(R.id.listLevel)).performItemClick(null, 0, 0);
        // A one-element array lets the lambda below store the intent it polls.
        Intent[] open = new Intent[1];
        // Each poll takes the next intent home started, and an intent for any other screen is
        // dropped, so polling goes on until the LevelActivity intent turns up.
        waitUntil(() -> (open[0] = nextStarted(home)) != null && open[0].getComponent().getClassName().equals(LevelActivity.class.getName()));
        // The network is cut only after home has opened the level, so the level screen alone
        // starts with no active network.
        if (!online) {
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        return start(LevelActivity.class, open[0]);
    }

    /**
     * Collects the slides by moving the footer, without animation, to positions 0, 1, 2 and so on
     * until setCurrentPosition throws IllegalStateException past the end. With two slides,
     * positions 0 and 1 are collected and 2 ends the loop; with none, the first call throws and
     * the list is empty. As a side effect, the footer is left on its last slide.
     */
    private static List<BaseSliderView> slides(SliderLayout footer) {
        List<BaseSliderView> slides = new ArrayList<>();
        try {
            for (int i = 0; ; i++) {
                footer.setCurrentPosition(i, false);
                slides.add(footer.getCurrentSlider());
            }
        } catch (IllegalStateException end) {
            return slides;
        }
    }

    /** Checks the slides show banner1.. and that a tap on each opens the given link. */
    private static void assertSlides(LevelActivity level, String... links) {
        SliderLayout footer = (SliderLayout) level.findViewById(R.id.footer);
        // Slides load asynchronously, so the check waits for enough of them, and the next
        // assertion then requires the count to be exact.
        waitUntil(() -> slides(footer).size() >= links.length);
        List<BaseSliderView> slides = slides(footer);
        assertEquals(links.length, slides.size());
        while (nextStarted(level) != null) ;
        for (int i = 0; i < links.length; i++) {
            // File numbering starts at 1: the slide at index 0 must show banner1.
            assertEquals("file://" + Constant.CONTENT_FILE_PATH + "banner" + (i + 1), slides.get(i).getUrl());
            slides.get(i).getView().performClick();
            Intent view = nextStarted(level);
            // Action and data are joined into one string, so a failure shows both.
            assertEquals(Intent.ACTION_VIEW + " " + links[i], view.getAction() + " " + view.getData());
        }
        // Stops automatic cycling so the footer no longer moves between slides during later idle
        // steps.
        footer.stopAutoCycle();
    }

    /**
     * Reads the whole body at the URL from the same server the app uses; this gives the expected
     * bytes, and try-with-resources closes the stream.
     */
    private static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * True only when banner k exists and matches the image byte for byte. A missing or unreadable
     * file yields false rather than an exception, so waitUntil can poll this until the download is
     * done.
     */
    private static boolean holds(int k, byte[] image) {
        try {
            return Arrays.equals(image, Files.readAllBytes(new File(Constant.CONTENT_FILE_PATH + "banner" + k).toPath()));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void footerFetchesCachesAndShowsEachAdvertisementWithItsOwnLink() throws Exception {
        signedInUser();
        // Deleting both cached images forces the screen to download them.
        new File(Constant.CONTENT_FILE_PATH + "banner1").delete();
        new File(Constant.CONTENT_FILE_PATH + "banner2").delete();
        // the widest image of each advertisement, numbered across the list
        byte[] first = bytes(DOMAIN + "/files/banner/1-720x120.png"), second = bytes(DOMAIN + "/files/banner/2-720x120.png");
        // a slow network: the images arrive only when the test lets them
        CountDownLatch images = new CountDownLatch(1);
        // Every connection the app opens asks this selector for a route. Banner image requests
        // wait here up to 30 s for the latch, while await with 0 s returns at once for other URIs,
        // such as the banner list.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    images.await(uri.getPath().contains("/files/banner/") ? 30 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // select cannot throw checked exceptions, so an interruption is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                // No proxy is used: once allowed, the connection goes direct.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        LevelActivity level = levelScreen(true);
        // The banner list is not held back, so its reply is saved before any image.
        waitUntil(() -> !pref().getBANNER_JSON().isEmpty());
        // The saved JSON is the server's reply exactly as sent.
        assertEquals(new String(bytes(DOMAIN + "/advertisement/banner"), "UTF-8"), pref().getBANNER_JSON());
        // After 100 ms of idling, the slider is still empty because both images are held at the
        // selector.
        idleFor(100);
        assertEquals("a slide before its image is on the device", 0, slides((SliderLayout) level.findViewById(R.id.footer)).size());
        images.countDown();
        // Both files now hold the server's images, banner1 from advertisement 1 and banner2 from
        // advertisement 2.
        waitUntil(() -> holds(1, first) && holds(2, second));
        assertSlides(level, CHINA); // Play services are missing here: home set the push type to baidu
    }

    @Test
    public void changedAdvertisementsReplaceTheCacheAndImagesAndTheSameOnesReuseThem() throws Exception {
        signedInUser();
        // The saved list differs from the server's (one advertisement with another link and image
        // 2), and banner1 holds three unrelated bytes, so the fresh reply must replace both.
        pref().setBANNER_JSON("{\"advertisement\":[{\"android_url\":\"https://old.example\",\"china_url\":\"\",\"banners\":"
                + "[{\"width\":720,\"height\":120,\"image\":\"" + DOMAIN + "/files/banner/2-720x120.png\"}]}]}");
        new File(Constant.CONTENT_FILE_PATH).mkdirs();
        Files.write(new File(Constant.CONTENT_FILE_PATH + "banner1").toPath(), new byte[]{1, 2, 3});
        LevelActivity level = levelScreen(true);
        String fresh = new String(bytes(DOMAIN + "/advertisement/banner"), "UTF-8");
        // The saved JSON is overwritten with the server's current list.
        waitUntil(() -> pref().getBANNER_JSON().equals(fresh));
        byte[] first = bytes(DOMAIN + "/files/banner/1-720x120.png");
        // banner1 is rewritten with the server's first image in place of the three bytes.
        waitUntil(() -> holds(1, first));
        assertSlides(level, CHINA);

        // the same list again: the saved images are used, nothing is downloaded
        new File(Constant.CONTENT_FILE_PATH + "banner1").delete();
        // The level is opened again with the saved list unchanged and banner1 missing from the
        // device.
        level = levelScreen(true);
        assertSlides(level, CHINA);
        // The file is not written again, so no image was downloaded for a list identical to the
        // saved one.
        assertFalse(new File(Constant.CONTENT_FILE_PATH + "banner1").exists());
    }

    @Test
    public void offlineTheCachedAdvertisementsShowAndGcmPushOpensTheirAndroidLinks() throws Exception {
        signedInUser();
        // The saved list is exactly the server's reply, and the screen opens offline, so the
        // slides come from this saved JSON.
        pref().setBANNER_JSON(new String(bytes(DOMAIN + "/advertisement/banner"), "UTF-8"));
        pref().setDEVICE_TOKEN("a-gcm-token");
        pref().setPushType("gcm");
        assertSlides(levelScreen(false), ANDROID);
    }

    @Test
    public void appRegisterBroadcastLetsLaterWeChatRequestsThrough() {
        Context app = RuntimeEnvironment.getApplication();
        // The API object is created against the application context; the request below is refused
        // at first.
        IWXAPI api = WXAPIFactory.createWXAPI(app, "YOUR_WECHAT_APP_ID");
        assertFalse(api.sendReq(new SendMessageToWX.Req()));
        // This broadcast is the one the WeChat SDK listens to for app registration.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Gives the receiver time to run on the main looper before the request is sent again.
        idleFor(100);
        assertTrue(api.sendReq(new SendMessageToWX.Req()));
        // An accepted request shows up as a started activity: the app's own WXEntryActivity.
        assertEquals("com.welranor.dynedplus.wxapi.WXEntryActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
