/*
 * Walks the app the way a user does, in Robolectric against the test server. The tour test signs
 * in from the splash screen, opens the first level, its centred unit and first lesson, then every
 * screen home's buttons open and the worldwide ranking tab. Each screen goes through show, which
 * prints its visible texts and saves a PNG under target/screens/. The screens counter numbers
 * those files, and the tour checks it at the end. A second test runs the support page's
 * WebViewClient through a trailing-slash redirect and checks that no dialog is left showing.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.capricorn.ArcMenu2;
import com.lukedeighton.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the launcher against the server stand-in and goes the way a user goes,
 * printing what each screen shows and saving a PNG of it under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTourTest extends AppTest {
    /**
     * Counts calls to show and numbers the saved files. The tour shows 6 screens before the button
     * loop, 6 inside it and the ranking last, 13 in all, which its final assertion checks.
     */
    private int screens = 0;

    /** Prints the screen's visible texts and saves a drawing of its window. */
    private void show(Activity activity) throws Exception {
        // The window is measured and laid out at exactly the display size before texts are read
        // and drawn, so the bitmap of the same size receives the whole window at a known layout.
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics size = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, size.widthPixels, size.heightPixels);
        String name = activity.getClass().getSimpleName();
        // The counter is incremented before use, so the first screen is numbered 1.
        System.out.println("== " + (++screens) + ". " + name);
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Example: the first call for the splash screen writes
        // target/screens/1-SplashActivity.png, relative to the working directory.
        File file = new File("target/screens/" + screens + "-" + name + ".png");
        // Creates target/screens when it does not exist yet; an existing directory is left as is.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }

    /**
     * Depth-first walk of the view tree. A view that is not VISIBLE is skipped together with its
     * whole subtree. TextView and its subclasses print one line each; other groups recurse into
     * their children in order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead. A missing hint becomes the string "null"
            // through String.valueOf, which the next line filters out along with blank text.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.equals("null") && !shown.trim().isEmpty()) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown.replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void tour() throws Exception {
        // Robolectric starts no activity on startActivity, so each next screen is built here from
        // the intent its predecessor recorded.
        SplashActivity splash = start(SplashActivity.class, new Intent());
        show(splash);
        // Advances the main looper 2 s, so the splash screen's delayed step can run and record the
        // intent that nextStarted reads.
        idleFor(2000);

        LoginActivity login = start(LoginActivity.class, nextStarted(splash));
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText("student@example.com");
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText("student123");
        show(login);
        // Sign-in completes on a background thread, so awaitStarted keeps idling the main looper
        // until home's intent is recorded.
        login.findViewById(R.id.btnSignIn).performClick();

        HomeActivity home = start(HomeActivity.class, awaitStarted(login));
        // Waits for home to store a non-empty file server value before drawing, since home's load
        // finishes asynchronously.
        waitUntil(() -> !pref().getFileServer().isEmpty());
        show(home);
        ((ListView) home.findViewById(R.id.listLevel)).performItemClick(null, 0, 0);

        LevelActivity level = start(LevelActivity.class, awaitStarted(home));
        long end = System.currentTimeMillis() + 1200; // its points popup and wheel turn come after 800 ms
        // A real-time wait through waitUntil, so the main looper is idled every 10 ms instead of
        // the thread just sleeping.
        waitUntil(() -> System.currentTimeMillis() > end);
        show(level);

        // the centred unit of the wheel opens its lessons, and the first lesson opens on its audio page
        tapUnit(level, ((WheelView) level.findViewById(R.id.wheelview)).getSelectedPosition());
        DetailLevelActivity detail = start(DetailLevelActivity.class, awaitStarted(level));
        show(detail);
        // Robolectric's MediaPlayer needs media info for a data source. This provider gives any
        // source a 2000 ms duration and no preparation delay, so the lesson's audio can load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ((ArcMenu2) detail.findViewById(R.id.arc_menu)).getChildAt(1).performClick();
        show(start(LessonActivity.class, awaitStarted(detail)));

        // the screens that home opens
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        int[] buttons = {R.id.btnBadges, R.id.btnLeaderboard, R.id.btnNotifications, R.id.btnAssessment, R.id.btnSupport,
                R.id.btnProfile};
        Class<?>[] opens = {BadgesActivity.class, LeaderBoardActivity.class, NotificationsActivity.class,
                AssessmentHomeActivity.class, SuportActivity.class, ProfileEditActivity.class};
        // buttons and opens are parallel arrays: index i pairs a home button with the activity
        // class it must start.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent next = awaitStarted(home);
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            // Builds the started activity from its class name, so the same loop handles all six
            // screen types.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Lets each screen's delayed work and loads settle for 1.5 s of looper time before it
            // is drawn.
            idleFor(1500);
            show(screen);
        }
        // Robolectric's TabHost starts no tab activity: the worldwide tab is started as the tab would start it
        TabHost tabs = (TabHost) ((Activity) Robolectric.buildActivity(LeaderBoardActivity.class).setup().get()).findViewById(R.id.tabLeaderboard);
        // Robolectric keeps each tab's spec; "w" is the tag of the worldwide tab, whose content
        // intent is read here.
        ShadowTabHost.ShadowTabSpec worldwide = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getSpecByTag("w"));
        LeaderBoardGlobalActivity ranking = start(LeaderBoardGlobalActivity.class, worldwide.getContentAsIntent());
        idleFor(1500);
        show(ranking);
        assertEquals(13, screens);
    }

    @Test
    public void supportPageThatRedirectsLeavesNoProgressDialogShown() throws Exception {
        signedInUser();
        SuportActivity support = start(SuportActivity.class, new Intent());
        WebView web = (WebView) support.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two page starts for the same page, without and then with a trailing slash, as a redirect
        // produces. Only the second URL then finishes.
        client.onPageStarted(web, DOMAIN + "/file/support", null);
        client.onPageStarted(web, DOMAIN + "/file/support/", null);
        idleFor(10);
        client.onPageFinished(web, DOMAIN + "/file/support/");
        // Every dialog shown must be closed, including any progress dialog that was opened for the
        // first, redirected start.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
