/*
 * Checks where the splash screen sends the user after 2000 ms of idle time. A signed-out user goes
 * to sign-in. A signed-in user opened from a push goes both to home and to the notifications
 * inbox.
 */
package com.welranor.dynedplus;

import android.content.Intent;


import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void splashSendsASignedOutUserToSignIn() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        idleFor(2000);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void splashSendsASignedInUserHomeAndOnToTheInboxWhenOpenedFromAPush() {
        pref().setLoggedIn(true);
        SplashActivity.isNotification = true;
        SplashActivity splash = start(SplashActivity.class, new Intent());
        idleFor(2000);
        String first = nextStarted(splash).getComponent().getClassName();
        String second = nextStarted(splash).getComponent().getClassName();
        // The two class names are sorted, so the test does not depend on the order in which the
        // activities were started.
        assertEquals(HomeActivity.class.getName() + " " + NotificationsActivity.class.getName(),
                first.compareTo(second) < 0 ? first + " " + second : second + " " + first);
    }
}
