package com.welranor.dynedplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welranor.dynedplus.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The start command: runs the launcher against the server stand-in and goes the way a user goes,
 * printing what each screen shows and saving a PNG of it under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTourTest extends AppTest {
    private int screens = 0;

    /** Prints the screen's visible texts and saves a drawing of its window. */
    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics size = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, size.widthPixels, size.heightPixels);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + (++screens) + ". " + name);
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screens + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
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

    private static Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    @Test
    public void tour() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        show(splash);
        idleFor(2000);

        LoginActivity login = start(LoginActivity.class, nextStarted(splash));
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText("student@example.com");
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText("student123");
        show(login);
        login.findViewById(R.id.btnSignIn).performClick();

        HomeActivity home = start(HomeActivity.class, awaitStarted(login));
        PreferencesUtil pref = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        waitUntil(() -> !pref.getFileServer().isEmpty());
        show(home);
        ((ListView) home.findViewById(R.id.listLevel)).performItemClick(null, 0, 0);

        LevelActivity level = start(LevelActivity.class, awaitStarted(home));
        long end = System.currentTimeMillis() + 1200; // its points popup and wheel turn come after 800 ms
        waitUntil(() -> System.currentTimeMillis() > end);
        show(level);
        assertEquals(4, screens);
    }
}
