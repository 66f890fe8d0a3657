/*
 * Drives the notification inbox, push handling and push registration under Robolectric. The inbox
 * is compared through helpers that join notification ids with commas, reading them either from the
 * screen's adapter or from the TinyDB cache. The server object stored under the system property
 * "standin.server" is reached by reflection to empty its lists or read a user's device token.
 * Pushes go either through a C2DM broadcast or straight into GCMIntentService.handleIntent, and
 * the posted notification's tap intent is read back. Static flags that pushes and the inbox set
 * are reset after each test.
 */
package com.welranor.dynedplus;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welranor.dynedplus.gcm.GCMIntentService;
import com.welranor.dynedplus.util.TinyDB;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        // These are static fields on the activities, so without this reset they would carry from
        // one test into the next.
        HomeActivity.active = false;
        SplashActivity.isNotification = false;
        NotificationsActivity.isManyUrl = false;
        NotificationsActivity.itemsLink = null;
    }

    /**
     * Joins each item's "id" in list order with commas and no trailing separator, for example
     * "14,13"; an empty list gives "".
     */
    private static String ids(List<HashMap<String, String>> items) {
        StringBuilder s = new StringBuilder();
        for (HashMap<String, String> item : items) s.append(s.length() == 0 ? "" : ",").append(item.get("id"));
        return s.toString();
    }

    private static String shown(NotificationsActivity a) {
        List<HashMap<String, String>> items = new ArrayList<>();
        // Reads the adapter rather than the ListView, so the pull header row is not counted.
        for (int i = 0; i < a.adapter.getCount(); i++) items.add(a.adapter.getItem(i));
        return ids(items);
    }

    private String cached() {
        // The same TinyDB key that cache() writes to, so both helpers see one list.
        return ids(new TinyDB(app).getListHashmap("ARRAYLIST_NOTIFICATION"));
    }

    /** Pulls the list as the user's gesture does: the screen's own refresh listener, then its 1 s delay. */
    @SuppressWarnings("unchecked")
    private static void pull(NotificationsActivity a, boolean down) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listNotification);
        // The listener field is private in the pull-to-refresh library, so it is read by
        // reflection and then called as the gesture would call it.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        if (down) l.onPullDownToRefresh(list); else l.onPullUpToRefresh(list);
        idleFor(1000);
        // After the clock moves past the delay, the helper waits for the screen's own loading flag
        // to clear, so the next assertion sees the finished load.
        waitUntil(() -> !a.isLoading);
    }

    /** The link chooser on screen (the first load's progress dialog may have been shown after it). */
    private static ListView chooser() {
        // Returns the first dialog that is still showing and contains the link list; dismissed
        // dialogs are skipped, and the result is null when none is open.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.listLink) != null) return (ListView) d.findViewById(R.id.listLink);
        }
        return null;
    }

    private static NotificationsActivity open() {
        NotificationsActivity a = start(NotificationsActivity.class, new Intent());
        // The first load runs in the background, so tests only inspect the adapter after the
        // loading flag clears.
        waitUntil(() -> !a.isLoading);
        return a;
    }

    /**
     * Builds a single cached item in the map shape that the screen stores: the given id and body,
     * an empty url and status "1".
     */
    private void cache(String id, String body) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("title", "Cached");
        map.put("body", body);
        map.put("date", "1451984400000");
        map.put("url", "");
        map.put("type", "info");
        map.put("status", "1");
        new TinyDB(app).addListHashMap("ARRAYLIST_NOTIFICATION", map);
    }

    @Test
    public void firstOpenShowsAndCachesTheLatestPageClearsTheBadgeAndPagesOlderToTheEnd() throws Exception {
        signedInUser();
        // Starts the badge at 3 so the open can be seen to reset it to 0.
        pref().setBADGES_NOTIF(3);
        NotificationsActivity a = open();
        // the stand-in's 14 notifications for everybody and this user's own welcome (the newest)
        String own = a.adapter.getItem(0).get("id");
        assertTrue(Integer.parseInt(own) > 14);
        // A page holds ten items: the user's own notification followed by ids 14 down to 6.
        assertEquals(own + ",14,13,12,11,10,9,8,7,6", shown(a));
        assertEquals(shown(a), cached());
        assertEquals(0, pref().getBADGES_NOTIF());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the first load's progress dialog

        // The first pull-up adds the older page 5 to 1, for 15 items in all. The second finds
        // nothing more, shows a toast and leaves the count at 15.
        pull(a, false);
        assertEquals(own + ",14,13,12,11,10,9,8,7,6,5,4,3,2,1", shown(a));
        assertEquals(shown(a), cached());
        pull(a, false);
        assertEquals("No more data", lastToast());
        assertEquals(15, a.adapter.getCount());
    }

    @Test
    public void aFirstLoadWithoutConnectionDropsItsProgressDialogAndAPullUpThenLoadsTheLatest() throws Exception {
        signedInUser();
        offline();
        NotificationsActivity a = start(NotificationsActivity.class, new Intent());
        // With no connection the loading flag cannot serve as the signal, so the test waits for
        // the error toast.
        waitUntil(() -> "Error while preparing data. Try again later.".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        online();
        // With nothing loaded, a pull-up after reconnecting brings the latest page, the same as a
        // successful first open.
        pull(a, false);
        String own = a.adapter.getItem(0).get("id");
        assertEquals(own + ",14,13,12,11,10,9,8,7,6", shown(a));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> serverList(String name) throws ReflectiveOperationException {
        // The returned list is the server's live field, so clearing it empties the server itself.
        Object server = System.getProperties().get("standin.server");
        Field list = server.getClass().getDeclaredField(name);
        list.setAccessible(true);
        return (List<Object>) list.get(server);
    }

    @Test
    public void aFirstLoadThatFindsNoNotificationsDropsItsProgressDialog() throws Exception {
        signedInUser();
        List<Object> all = serverList("notifications"), owners = serverList("notificationOwners");
        // Copies kept so that the finally block can put the server's data back.
        List<Object> keptAll = new ArrayList<>(all), keptOwners = new ArrayList<>(owners);
        all.clear();
        owners.clear();
        // The lists are restored even if the open throws, so later tests still find the
        // notifications.
        try {
            open();
        } finally {
            all.addAll(keptAll);
            owners.addAll(keptOwners);
        }
        assertEquals("Notifications is Empty", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCachedListIsShownFirstThenPullDownLoadsNewerOnesById() throws Exception {
        signedInUser();
        cache("3", "Cached one");
        NotificationsActivity a = open();
        // newer than 3: the ten just above it, in front of the cached one
        assertEquals("13,12,11,10,9,8,7,6,5,4,3", shown(a));
        pull(a, true);
        String own = a.adapter.getItem(0).get("id");
        assertEquals(own + ",14,13,12,11,10,9,8,7,6,5,4,3", shown(a));
        assertEquals(shown(a), cached());
    }

    @Test
    public void aTappedItemWithLinksOpensTheLinkChooser() throws Exception {
        signedInUser();
        cache("3", "Cached one");
        NotificationsActivity a = open();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listNotification)).getRefreshableView();
        int share = 1; // the pull header row takes position 0; the seed's "Share and earn" (id 4) carries a link
        while (!a.adapter.getItem(share - 1).get("id").equals("4")) share++;
        // A null view is passed; the click handler is reached through the position alone.
        list.performItemClick(null, share, 0);
        ListView links = chooser();
        assertEquals(1, links.getAdapter().getCount());
        links.performItemClick(null, 0, 0);
        // Takes the next activity intent started from the inbox, which is the one fired by the
        // link choice.
        Intent view = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/share", view.getDataString());
    }

    @Test
    public void aC2dmMessageReachesTheReceiverWhichStartsTheServiceWakefully() {
        // A complete message with title, body, date, url and type, so the receiver has nothing
        // missing to drop.
        String message = "{\"title\":\"Hi\",\"body\":\"Hello\",\"date\":\"2016-01-01 00:00:00\",\"url\":\"\",\"type\":\"info\"}";
        // Sent with the C2DM receive action and the app's package as category, so it reaches the
        // app's receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message));
        // Lets the main looper run the receiver, which starts the service.
        idleFor(10);
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(message, service.getStringExtra("message"));
        // The wakelock id extra is the one added when a service is started wakefully.
        assertTrue(service.hasExtra("android.support.content.wakelockid"));
    }

    private static String serverDeviceToken(String email) {
        try {
            Object server = System.getProperties().get("standin.server");
            // Both the lookup method and the token field are private, so they are reached by
            // reflection.
            Method byEmail = server.getClass().getDeclaredMethod("byEmail", String.class);
            byEmail.setAccessible(true);
            Object user = byEmail.invoke(server, email);
            Field token = user.getClass().getDeclaredField("deviceToken");
            token.setAccessible(true);
            return (String) token.get(user);
        } catch (ReflectiveOperationException e) {
            // The reflection failure is wrapped as unchecked, so the helper can be used inside the
            // waitUntil lambda.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aHeaderScreenBindsBaiduPushAndAMinuteLaterTheServerHoldsTheDeviceToken() throws Exception {
        String email = signedInUser();
        start(HomeActivity.class, new Intent());
        // Moves the clock past a minute so the delayed token upload to the server runs.
        idleFor(61000);
        assertEquals("baidu", pref().getPushType()); // Play services are missing here
        String token = pref().getDEVICE_TOKEN();
        assertFalse(token.isEmpty());
        // Polls until the server holds the same token that the prefs hold.
        waitUntil(() -> token.equals(serverDeviceToken(email)));
    }

    private Intent push(String type, String body) {
        // The body is inserted without escaping, so it must not contain quotes or backslashes.
        String message = "{\"title\":\"T\",\"body\":\"" + body + "\",\"date\":\"2016-01-01 00:00:00\",\"url\":\"\",\"type\":\"" + type + "\"}";
        // Calls the service directly, with no broadcast, and reads back the notification it posts
        // under id 0.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("message", message)).create().handleIntent();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(body, shadowOf(n).getContentText().toString());
        // The shadow exposes the intent that a tap on the notification would start.
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isActivityIntent());
        return tap.getSavedIntent();
    }

    @Test
    public void aPushWithOneLinkOpensItAndAReminderOpensTheSplash() {
        Intent tap = push("info", "See www.example.com/sale now.");
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://www.example.com/sale", tap.getDataString());
        tap = push("reminder", "Open a lesson today.");
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // A reminder opens the splash screen but raises no badge and sets no notification flag.
        assertEquals(0, pref().getBADGES_NOTIF());
        assertFalse(SplashActivity.isNotification);
    }

    @Test
    public void aPushWithoutAMessageOrWithAnIncompleteOneIsDropped() {
        Robolectric.buildIntentService(GCMIntentService.class, new Intent()).create().handleIntent();
        // The second message lacks date, url and type; like a message with no extra at all, it
        // posts nothing.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("message", "{\"title\":\"T\",\"body\":\"Hi\"}"))
                .create().handleIntent();
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void anotherPushRaisesTheBadgeAndOpensTheSplashOrTheInboxWithItsLinks() throws Exception {
        Intent tap = push("info", "New units are open.");
        // With no link and the home screen not active, the tap opens the splash with the flag set,
        // and the badge goes to 1.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(SplashActivity.isNotification);
        assertEquals(1, pref().getBADGES_NOTIF());

        // Once the home screen is marked active, a push with two links opens the inbox instead,
        // marks it for the link chooser and raises the badge to 2.
        HomeActivity.active = true;
        tap = push("promo", "Read www.example.com/a and www.example.com/b.");
        assertEquals(NotificationsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, pref().getBADGES_NOTIF());
        assertTrue(NotificationsActivity.isManyUrl);

        signedInUser();
        NotificationsActivity a = open();
        ListView links = chooser();
        // The chooser lists both links in the order they appear in the body. Opening the inbox
        // clears the badge, the flag and every posted notification.
        assertEquals("www.example.com/a", links.getAdapter().getItem(0));
        assertEquals(2, links.getAdapter().getCount());
        assertEquals(0, pref().getBADGES_NOTIF());
        assertFalse(NotificationsActivity.isManyUrl);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
