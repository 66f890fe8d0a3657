/*
 * Tests the leaderboard screens against the app's server and the Facebook SDK. The worldwide tab
 * ranks server users, highlights the signed-in user's row and reports a failed load with a toast.
 * The friends tab hosts a Facebook login screen or the friends' ranking, depending on the SDK's
 * current access token, and the invite list filters by name and ticks friends. Helpers create
 * server users with points, set the SDK token after initialising the SDK, and read the intent a
 * TabHost tab holds, so the hosted activity can be started directly from it.
 */
package com.welranor.dynedplus;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.welranor.dynedplus.adapter.InviteFBFriendsAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaderboardTest extends AppTest {

    /** Signs up a user with a name of its own and gives it points through a submitted lesson row. */
    private String user(String name, int points) throws Exception {
        JSONObject reply = call("POST", "/auth/signup", null, "name", name, "email",
                name.replace(' ', '.') + "@example.com", "password", "secret1");
        // The app_key from signup authorises the points row and is returned for pref().setAppKey.
        String key = reply.getString("app_key");
        // A single lesson row (lesson_id 0) carries the whole total_point, which gives the user
        // exactly that many points on the server.
        call("POST", "/point/update/multiplelesson", key, "data",
                "[{\"lesson_id\":0,\"total_point\":" + points + ",\"listening_time\":0}]");
        return key;
    }

    private void facebookToken(AccessToken token) {
        // no advertising-id service here: the SDK's app events must not bind to one
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // INTERNET is granted before sdkInitialize; a null token stands for a user signed out of
        // Facebook.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(token);
    }

    /** The activity a tab of the leaderboard hosts (Robolectric keeps the tab's content intent). */
    private static Intent tab(LeaderBoardActivity board, String tag) {
        // Tags used by these tests: "w" for the worldwide tab, "f" for friends.
        TabHost tabs = (TabHost) board.findViewById(R.id.tabLeaderboard);
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getSpecByTag(tag));
        return spec.getContentAsIntent();
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void worldwideTabListsTheServersRankingWithTheOwnRowHighlighted() throws Exception {
        // The nanoTime suffix makes the names unique on a server that keeps users from earlier
        // runs, so the other user's row can be found by exact name.
        long n = System.nanoTime();
        String own = "Rina " + n, other = "Omar " + n;
        // Both totals are one point apart and large, so the own row should sit directly below the
        // other's.
        pref().setAppKey(user(own, 700000000));
        user(other, 700000001);
        // The profile name is set to the own user's name before the leaderboard opens.
        pref().setNameProfile(own);
        facebookToken(null);

        LeaderBoardActivity board = start(LeaderBoardActivity.class, new Intent());
        // With no extras, the leaderboard opens on tab 0, the worldwide tab.
        assertEquals(0, ((TabHost) board.findViewById(R.id.tabLeaderboard)).getCurrentTab());
        LeaderBoardGlobalActivity world = start(LeaderBoardGlobalActivity.class, tab(board, "w"));
        final ListView list = (ListView) world.findViewById(R.id.listLeaderboard);
        // The ranking arrives asynchronously; the adapter is set only once the reply is parsed.
        waitUntil(() -> list.getAdapter() != null);

        ListAdapter rows = list.getAdapter();
        int at = -1;
        long before = Long.MAX_VALUE;
        // Each row shows rank i+1, and points never rise down the list; "700000001 Points" parses
        // to 700000001 after " Points" is stripped.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            assertEquals((i + 1) + "\nRank", text(row, R.id.no).getText().toString());
            long points = Long.parseLong(text(row, R.id.point).getText().toString().replace(" Points", ""));
            assertTrue(points <= before);
            before = points;
            // Remembers where the other user's row is; the own row is checked at the next index.
            if (text(row, R.id.name_fb).getText().toString().equals(other)) at = i;
        }
        View above = rows.getView(at, null, list), mine = rows.getView(at + 1, null, list);
        assertEquals("700000001 Points", text(above, R.id.point).getText().toString());
        assertEquals(own, text(mine, R.id.name_fb).getText().toString());
        int welranor = board.getResources().getColor(R.color.WelranorColor);
        // Only the own row is highlighted: a WelranorColor background with white name text, while
        // the row above has no background.
        assertEquals(welranor, ((ColorDrawable) mine.findViewById(R.id.layoutFriend).getBackground()).getColor());
        assertEquals(Color.WHITE, text(mine, R.id.name_fb).getCurrentTextColor());
        assertNull(above.findViewById(R.id.layoutFriend).getBackground());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.imgISO).getVisibility());
        // the avatar comes from the server, cut to the square of its circle
        final ImageView avatar = (ImageView) mine.findViewById(R.id.img_fb);
        waitUntil(() -> avatar.getDrawable() != null);
        Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(round.getWidth(), round.getHeight());
    }

    /**
     * Starts the worldwide activity directly, with no tab host around it.
     */
    @Test
    public void worldwideTabWithoutConnectionDropsItsProgressDialog() throws Exception {
        offline();
        start(LeaderBoardGlobalActivity.class, new Intent());
        waitUntil(() -> "Error while preparing data. Try again later.".equals(lastToast()));
        // After the failure toast, the progress dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void friendsTabShowsTheFacebookLoginWithoutATokenAndTheFriendsRankingWithOne() throws Exception {
        signedInUser();
        facebookToken(null);
        LeaderBoardActivity board = start(LeaderBoardActivity.class, new Intent());
        // With no token, the friends tab hosts the login screen.
        Intent friends = tab(board, "f");
        assertEquals(LaederBoardFBLoginActivity.class.getName(), friends.getComponent().getClassName());
        // The login button restarts the leaderboard and finishes the current one.
        start(LaederBoardFBLoginActivity.class, friends).findViewById(R.id.btnFBLogin).performClick();
        Intent again = nextStarted(board);
        assertEquals(LeaderBoardActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(board.isFinishing());

        // the leaderboard started again by the login button opens FRIENDS and starts the Facebook login
        LeaderBoardActivity login = start(LeaderBoardActivity.class, again);
        // The restarted leaderboard opens on tab 1 (friends), clears the login-click flag and
        // starts the SDK's FacebookActivity.
        assertEquals(1, ((TabHost) login.findViewById(R.id.tabLeaderboard)).getCurrentTab());
        assertFalse(pref().isFBLoginClick());
        assertEquals(FacebookActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // A token with user id 10001 and friend permissions is set through the SDK; idling lets
        // the app see the change and save the token.
        facebookToken(new AccessToken("made-up-token", FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("public_profile", "user_friends"), null, null, null, null));
        idleFor(100);
        assertEquals("made-up-token", pref().getFBToken());
        LeaderBoardActivity ranking = start(LeaderBoardActivity.class, new Intent());
        // With a token present, opening the leaderboard stores the Facebook user id.
        assertEquals("10001", pref().getFBId());
        // the publish permission is asked for first
        assertEquals(FacebookActivity.class.getName(), nextStarted(ranking).getComponent().getClassName());
        ((ViewGroup) ranking.findViewById(R.id.toolbar_right)).getChildAt(0).performClick();
        // The first toolbar child on the right opens the invite screen.
        assertEquals(InviteFBFriendsActivity.class.getName(), nextStarted(ranking).getComponent().getClassName());
        friends = tab(ranking, "f");
        // With a token, the friends tab hosts the friends' ranking instead of the login screen.
        assertEquals(LeaderBoardFBActivity.class.getName(), friends.getComponent().getClassName());
        start(LeaderBoardFBActivity.class, friends);
        // the friends' scores can't be had here: the Graph calls end in the error toast
        waitUntil(() -> lastToast() != null && lastToast().startsWith("Facebook : "));

        // signing out of Facebook while the leaderboard is open forgets the token
        LoginManager.getInstance().logOut();
        // Idling lets the app react to the SDK's logout, which empties the saved token.
        idleFor(100);
        assertEquals("", pref().getFBToken());
    }

    @Test
    public void inviteListFiltersByNameAndTicksTheChosenFriends() throws Exception {
        signedInUser();
        facebookToken(new AccessToken("made-up-token", FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("public_profile", "user_friends"), null, null, null, null));
        InviteFBFriendsActivity invite = start(InviteFBFriendsActivity.class, new Intent());
        // The invite screen's own Graph request has failed before its adapter is replaced below.
        waitUntil(() -> lastToast() != null && lastToast().startsWith("Facebook : "));

        // the friends as the Graph reply would have given them
        InviteFBFriendsAdapter adapter = new InviteFBFriendsAdapter(invite, new String[]{"Dana", "Andi", "Budi", "Hana"},
                new String[]{DOMAIN + "/profile/picture/user1.png", DOMAIN + "/profile/picture/user2.png",
                DOMAIN + "/profile/picture/user3.png", DOMAIN + "/profile/picture/user4.png"}, new String[]{"f1", "f2", "f3", "f4"});
        // The activity keeps its adapter in a private field; setting it by reflection makes the
        // screen's search and click handling use this adapter.
        java.lang.reflect.Field field = InviteFBFriendsActivity.class.getDeclaredField("adapter");
        field.setAccessible(true);
        field.set(invite, adapter);
        ListView list = (ListView) invite.findViewById(R.id.listInviteFriends);
        list.setAdapter(adapter);

        // the filter thread's half of a search leaves the shown rows as they are until its results are published
        java.lang.reflect.Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        filtering.invoke(adapter.getFilter(), "an");
        assertEquals("f4", adapter.getItem(3));
        ((EditText) invite.findViewById(R.id.txtSearchFriend)).setText("AN");
        waitUntil(() -> adapter.getCount() == 3);
        // Position 1 of the filtered rows is Andi, whose id is f2; a click ticks it and adds f2 to
        // the shared list.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("f2"), InviteFBFriendsActivity.idUser);
        View row = adapter.getView(1, null, list);
        assertEquals("Andi", text(row, R.id.name_fb).getText().toString());
        assertEquals(R.mipmap.centang, shadowOf(((ImageView) row.findViewById(R.id.imgChooseInvite)).getDrawable()).getCreatedFromResId());
        // A second click on the same row unticks it and removes the id.
        list.performItemClick(null, 1, 1);
        assertTrue(InviteFBFriendsActivity.idUser.isEmpty());

        // the ticked friends get the SDK's game request dialog
        list.performItemClick(null, 2, 2);
        invite.findViewById(R.id.btnInvite).performClick();
        assertEquals(FacebookActivity.class.getName(), nextStarted(invite).getComponent().getClassName());
    }
}
