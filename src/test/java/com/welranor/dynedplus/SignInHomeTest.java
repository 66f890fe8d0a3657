/*
 * Runs the sign-in, home, sign-out and WeChat sign-in screens under Robolectric against the test
 * server. The tests click views and check the toasts, the preferences, the started intents and the
 * server's own answers. Sign-in tests type into the login fields through signIn. Home tests start
 * from signedInUser and wait until preferences hold a file server before they touch the list or
 * the buttons. The WeChat tests go from the login screen's WeChat button to the started
 * WXEntryActivity and back, and read LoginActivity's static dialog and flag to see the wait end.
 */
package com.welranor.dynedplus;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.model.profile.Profile;
import com.welranor.dynedplus.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInHomeTest extends AppTest {

    /**
     * Fills both login fields and clicks sign in; the result arrives later, so callers wait on a
     * toast or a started activity.
     */
    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
    }

    /**
     * A row counts as locked when its overlay is visible; the row is built fresh from the adapter,
     * with no view to reuse, so it reflects the adapter's data at the moment of the call.
     */
    private static boolean locked(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return view.findViewById(R.id.overlay_level).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signInShowsTheServersRefusalThenOpensHomeWithAWorkingKey() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        signIn(login, "student@example.com", "not-the-password");
        // A wrong password keeps the user on the sign-in screen: no login is stored and the
        // activity keeps running.
        waitUntil(() -> "The password is wrong.".equals(lastToast()));
        assertFalse(pref().isLoggedIn());
        assertFalse(login.isFinishing());

        signIn(login, "student@example.com", "student123");
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(pref().isLoggedIn());
        assertEquals("Ayu Lestari", pref().getname());
        // The stored key is checked straight against the server, which returns all six levels for
        // it.
        assertEquals(6, call("GET", "/level/info", pref().getAppKey()).getJSONArray("level_info").length());
    }

    @Test
    public void forgottenPasswordShowsTheServersAnswerAndSignUpOpensHome() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText("nobody@example.com");
        login.findViewById(R.id.btnForgotPassword).performClick();
        // Forgot password with an unknown address only shows the server's message.
        waitUntil(() -> "There is no account with this e-mail.".equals(lastToast()));

        ((EditText) login.findViewById(R.id.txtLoginName)).setText("New Learner");
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText("new." + System.nanoTime() + "@example.com");
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText("secret1");
        // The address was made unique with nanoTime, so this sign-up never collides with an
        // account left by an earlier run.
        login.findViewById(R.id.btnSignUp).performClick();
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals("New Learner", pref().getname());
    }

    @Test
    public void homeListsTheUsersLocksDownloadsAnOpenLevelAndOpensIt() throws Exception {
        signedInUser();
        // The static list is cleared so that home builds its rows from this run's server answer,
        // not from levels left by a previous test.
        HomeActivity.levels = new ArrayList<>();
        // Removes any earlier download of level one, so the file check further down proves that
        // home downloaded it.
        deleteAll(new File(Constant.CONTENT_FILE_PATH + "L1"));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The list is read only after preferences hold a file server, which the test takes as the
        // sign that home has loaded.
        waitUntil(() -> !pref().getFileServer().isEmpty());
        ListView list = (ListView) home.findViewById(R.id.listLevel);
        assertEquals(6, list.getCount());
        assertFalse(locked(list, 0));
        assertTrue(locked(list, 1));

        // A click on a locked row only shows a toast and starts nothing.
        list.performItemClick(null, 1, 1);
        assertTrue(lastToast().contains("locked"));
        assertNull(nextStarted(home));

        // A click on the open row starts the level screen with the level, its position (0) and the
        // level count (6), and its content is on disk by then.
        list.performItemClick(null, 0, 0);
        Intent level = awaitStarted(home);
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals("L1", ((Level) level.getSerializableExtra("ValueLevel")).getCode());
        assertEquals(0, level.getIntExtra("ValuePositonLevel", -1));
        assertEquals(6, level.getIntExtra("ValueMaxLevel", -1));
        assertTrue(new File(Constant.CONTENT_FILE_PATH + "L1/unit1.png").exists());
        // Parsing proves that the stored level JSON is valid; a bad string throws and fails the
        // test.
        new JSONObject(pref().getJSONLevel("L1"));

        // a lesson saved a new lock tree: home shows it when it comes back
        JSONObject info = new JSONObject(pref().getLevelInfoJson());
        // Index 1 is the second level; lock 0 marks it open.
        info.getJSONArray("level_info").getJSONObject(1).put("lock", 0);
        pref().setLevelInfoJson(info.toString());
        // Pause then resume is how the test returns to home; the row unlocks only if resuming
        // rereads the saved level info.
        controller.pause().resume();
        assertFalse(locked(list, 1));
    }

    @Test
    public void profileButtonOpensTheEditorWithTheProfileAndCountries() throws Exception {
        signedInUser();
        HomeActivity home = start(HomeActivity.class, new Intent());
        waitUntil(() -> !pref().getFileServer().isEmpty());
        home.findViewById(R.id.btnProfile).performClick();
        Intent edit = awaitStarted(home);
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Test User", ((Profile) edit.getSerializableExtra("profile")).getName());
        assertEquals(17, ((List<?>) edit.getSerializableExtra("countries")).size());
    }

    @Test
    public void signOutEndsTheSessionOnTheServerAndReturnsToSignIn() throws Exception {
        signedInUser();
        // The key is kept before sign-out so the server can be asked afterwards whether it still
        // accepts it.
        String key = pref().getAppKey();
        HomeActivity home = start(HomeActivity.class, new Intent());
        waitUntil(() -> !pref().getFileServer().isEmpty());
        home.findViewById(R.id.btnSignOut).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        assertFalse(pref().isLoggedIn());
        assertEquals("", pref().getAppKey());
        // The old key now gets unauthorized from the server, so sign-out ended the session there
        // and not only in preferences.
        assertEquals("unauthorized", call("GET", "/level/info", key).getString("errors"));
    }

    /**
     * Runs a whole WeChat sign-in from the login button. The dialog shows while WeChat is pending,
     * and WXEntryActivity runs with the intent the login screen started. Once it has finished,
     * pausing and resuming the login screen leads on to home and closes the dialog.
     */
    private static void weChatSignIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.btnWechat).performClick();
        assertTrue(LoginActivity.dialogWechat.isShowing());
        WXEntryActivity wechat = start(WXEntryActivity.class, awaitStarted(login));
        waitUntil(wechat::isFinishing);
        controller.pause().resume();
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertFalse(LoginActivity.dialogWechat.isShowing());
        assertTrue(pref().isLoggedIn());
    }

    @Test
    public void weChatSignInGoesThroughWeChatAndComesBackToTheSameAccount() throws Exception {
        weChatSignIn();
        String name = pref().getname();
        // Earns points with a share call, so the second sign-in can show that they belong to the
        // same account.
        int points = call("POST", "/point/socmed", pref().getAppKey(), "type", "share").getInt("point");
        assertTrue(points > 0);

        HomeActivity home = start(HomeActivity.class, new Intent());
        waitUntil(() -> !pref().getFileServer().isEmpty());
        home.findViewById(R.id.btnSignOut).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        // A second WeChat sign-in after sign-out must find the same name and the same points, not
        // a new account.
        weChatSignIn();
        assertEquals(name, pref().getname());
        JSONObject info = call("GET", "/level/info", pref().getAppKey());
        assertEquals(points, info.getInt("point"));
        assertEquals(6, info.getJSONArray("level_info").length());
    }

    /** The WeChat screen closes and the sign-in screen no longer waits for WeChat. */
    private static void endsTheWait(WXEntryActivity wechat) {
        waitUntil(wechat::isFinishing);
        assertFalse(LoginActivity.dialogWechat.isShowing());
        assertFalse(LoginActivity.wechatCek);
    }

    @Test
    public void aCancelledRefusedOrUnreachableWeChatSignInEndsTheWait() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.btnWechat).performClick();
        // The started intent is awaited and dropped; in this first case WeChat sends a message
        // rather than the sign-in answer.
        awaitStarted(login);
        // WeChat opens the app with a message, then the user cancels the sign-in
        WXEntryActivity wechat = start(WXEntryActivity.class, new Intent());
        // A message request comes first, then a cancelled sign-in response; neither may leave the
        // login screen waiting.
        wechat.onReq(new SendMessageToWX.Req());
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechat.onResp(cancelled);
        endsTheWait(wechat);

        // the answer comes again: WeChat's sign-in service refuses the used code
        login.findViewById(R.id.btnWechat).performClick();
        Intent answer = awaitStarted(login);
        // The first start with this intent uses up the code and must finish; the second start,
        // with the same intent, meets the refusal.
        waitUntil(start(WXEntryActivity.class, answer)::isFinishing);
        endsTheWait(start(WXEntryActivity.class, answer));

        login.findViewById(R.id.btnWechat).performClick();
        answer = awaitStarted(login);
        // With the server unreachable, the WeChat screen still ends the wait and the user sees a
        // connection failure toast.
        offline();
        endsTheWait(start(WXEntryActivity.class, answer));
        assertTrue(lastToast().startsWith("Connection failed"));
    }

    /**
     * Deletes depth first, because a directory can only be deleted once it is empty; listFiles
     * gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
