package com.welranor.dynedplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welranor.dynedplus.util.PreferencesUtil;

/**
 * Launcher: shows the logo for a moment, then opens home when someone is signed in, otherwise the
 * sign-in screen. Opened from a push message (GCMIntentService sets isNotification), a signed-in
 * user also gets the notifications inbox on top of home.
 */
public class SplashActivity extends Activity {
    /**
     * Static so the push service can set it before this screen exists; it is read and reset only
     * on the signed-in path.
     */
    public static boolean isNotification = false;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The logo stays for 1.5 s before the next screen is chosen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToNextScreen();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends must not open the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void goToNextScreen() {
        if (PreferencesUtil.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(this, HomeActivity.class));
            if (isNotification) {
                // Reset first so a later launch without a push opens home only.
                isNotification = false;
                // Started after home, so the inbox lands on top and back returns to home.
                startActivity(new Intent(this, NotificationsActivity.class));
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // The splash leaves the back stack, so back never returns to it.
        finish();
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }
}
