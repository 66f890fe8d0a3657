/*
 * Hosts a two-tab leaderboard screen: a WORLDWIDE tab backed by LeaderBoardGlobalActivity and a
 * FRIENDS tab whose content depends on whether a non-expired Facebook access token exists.
 * onCreate sets up the Facebook SDK and the LocalActivityManager that the TabHost needs for
 * intent-based tabs, then calls setTab with the current token. With a token, setTab also sends the
 * Facebook user id to the server when none is stored yet, posts the stored points as a Facebook
 * score (first asking for publish permission if it is missing) and adds an animated invite button.
 * Login results reach the callbacks registered in getToken and loginPublishAction only because
 * onActivityResult forwards them to callbackManager, and a successful read login rebuilds both
 * tabs.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.HeaderWelraNor;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.URLAddress;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;

public class LeaderBoardActivity extends HeaderWelraNor {
    private TabHost tabHost;
    private LocalActivityManager lam;
    /**
     * tab1 holds WORLDWIDE and tab2 holds FRIENDS; both are created anew on every setTab call,
     * including the rebuild after a login.
     */
    private TabHost.TabSpec tab1, tab2;
    private PreferencesUtil pref;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Updated by the tracker, but setTab and updateScores read the SDK's current token directly
     * rather than this field.
     */
    private AccessToken accessToken;
    private GameRequestDialog requestDialog;
    /**
     * Points to the most recently created instance and is cleared in onDestroy only if it still
     * points to that same instance, so an older instance being destroyed cannot clear a newer one.
     */
    public static Activity activity;
    /**
     * Shared by both login flows; their callbacks fire only when results are passed in from
     * onActivityResult.
     */
    public CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created and before any AccessToken
        // call further down this method.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        super.init(R.layout.activity_leader_board);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        pref = PreferencesUtil.getInstance(this);

        initToolbar();
        activity = this;

        lam = new LocalActivityManager(this, false);
        tabHost = (TabHost) findViewById(R.id.tabLeaderboard);
        // The manager has to receive the create dispatch before tabHost.setup(lam), because
        // intent-based tab content is started as child activities through it.
        lam.dispatchCreate(savedInstanceState);
        tabHost.setup(lam);
        accessTokenTracker();
        // The refresh runs asynchronously, so setTab on the next line uses the token as it stands
        // now, and any refreshed token reaches the field and preferences through the tracker.
        AccessToken.refreshCurrentAccessTokenAsync();

        setTab(AccessToken.getCurrentAccessToken());

        // The flag is cleared right after use, so a later creation of this activity does not start
        // the login again; index 1 is FRIENDS because setTab always adds WORLDWIDE first.
        if (pref.isFBLoginClick()) {
            tabHost.setCurrentTab(1);
            pref.setFBLoginClick(false);
            getToken();
        }
    }

    public void initToolbar() {
        setTitle("Leaderboard");

        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Uses the reverse of the transition pair applied in onCreate, as onBackPressed
                // does.
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        setTitleInCenter();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * Does nothing when AppInviteDialog.canShow reports that the dialog cannot be shown.
     */
    private void onClickRequestButtons() {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    private void onClickRequestButton() {
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("Come play WordQuest with me!")
                .setTitle("Invite Friends")
                .build();

        requestDialog.show(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on is what lets the login callbacks registered in getToken and
        // loginPublishAction run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
        // isFinishing tells the manager whether the hosted tab activities are being destroyed for
        // good or only for recreation.
        lam.dispatchDestroy(isFinishing());
        if (activity == this) activity = null;
    }

    /**
     * Builds and starts a tracker that copies each new current token into the field and into
     * preferences. On logout the new token is null, and an empty token is stored.
     */
    private void accessTokenTracker() {
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
                PreferencesUtil.getInstance(LeaderBoardActivity.this).setFBToken(currentAccessToken != null ? currentAccessToken.getToken() : "");
            }
        };
        // The tracker reports only later changes, so the field is seeded with the token already
        // present.
        accessToken = AccessToken.getCurrentAccessToken();
    }

    /**
     * Posts the locally stored points as "score" to /me/scores with the current token; the
     * response is only logged, so a failed post leaves no trace outside the log.
     */
    private void updateScores() {
        Bundle params;
        params = new Bundle();
        params.putInt("score", pref.getPoint());

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/scores",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.i("UPDATESCORE", response.toString());
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * The result of the permission request arrives later through onActivityResult, so the callback
     * registered after the login call still receives it; on success the score is posted, and
     * cancel does nothing.
     */
    private void loginPublishAction() {
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("LOGINPUBLISHACTION", loginResult.toString());
                updateScores();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("LOGINPUBLISHACTION", error.toString());
            }
        });
    }

    /**
     * Asks for read permissions; on success the token and user id are saved to preferences before
     * the tabs are rebuilt.
     */
    private void getToken() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email", "user_games_activity"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("LoginFB", loginResult.toString());
                Log.i("FACEBOOK TOKEN", "token received");
                pref.setFBToken(loginResult.getAccessToken().getToken());
                pref.setFBId(loginResult.getAccessToken().getUserId());
                // The tabs are rebuilt only if the stored token is non-empty: clearAllTabs removes
                // both, setTab adds WORLDWIDE at 0 and the logged-in FRIENDS tab at 1, and index 1
                // is then selected.
                if (!pref.getFBToken().isEmpty()) {
                    tabHost.clearAllTabs();
                    setTab(loginResult.getAccessToken());
                    tabHost.setCurrentTab(1);
                }
            }

            @Override
            public void onCancel() {
                Log.i("FACEBOOK TOKEN", "login cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i("FACEBOOK TOKEN", exception.toString());
            }
        });
    }

    /**
     * Sends the stored Facebook id as "id" to URLAddress.UPDATE_FB_ID; all listener methods are
     * empty, so the server reply and connection errors are discarded.
     */
    private void updateFBID() {
        PostInternetTask postHeader = new PostInternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDone(String result) {

            }

            @Override
            public void onConnectionError(String message) {

            }
        });
        postHeader.addPair("id", pref.getFBId());
        postHeader.execute(URLAddress.UPDATE_FB_ID);
    }

    private void setTab(AccessToken accessToken) {
        tab1 = tabHost.newTabSpec("w");
        tab1.setIndicator("WORLDWIDE");
        tab1.setContent(new Intent(getApplicationContext(), LeaderBoardGlobalActivity.class));
        tabHost.addTab(tab1);//WORLDWIDE

        // The screen height is used only in the logged-out branch, to size the login tab.
        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;

        // A null or expired token selects the login content for FRIENDS; any other token takes the
        // logged-in branch.
        if (accessToken == null || accessToken.isExpired()) {
            tab2 = tabHost.newTabSpec("f");
            tab2.setIndicator("FRIENDS");
            tab2.setContent(new Intent(getApplicationContext(), LaederBoardFBLoginActivity.class));
            LinearLayout layoutFriend = (LinearLayout) tabHost.findViewById(R.id.tab2);
            // Stretches the layout with id tab2 to the full display height in pixels, for example
            // 1920 on a 1080 by 1920 portrait screen.
            layoutFriend.getLayoutParams().height = height;
            tabHost.addTab(tab2);//FACEBOOK
        } else {
            // The id is sent to the server only when preferences hold no id yet, so it is synced
            // once rather than on every visit.
            if (pref.getFBId().isEmpty()){
                pref.setFBId(AccessToken.getCurrentAccessToken().getUserId());
                updateFBID();
            }

            // Without publish_actions the score post waits for the permission login; with it, the
            // score is posted at once.
            if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                loginPublishAction();
            } else {
                updateScores();
            }

            // The invite button is added only while a token is stored; after a logout the tracker
            // stores an empty token, so a later rebuild skips it.
            if(!PreferencesUtil.getInstance(this).getFBToken().isEmpty()){
                final ImageButton imgInvite = addBtnActionHeader(R.mipmap.invite, null, null, 1);
                imgInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getBaseContext(), InviteFBFriendsActivity.class));
                    }
                });
                // The thread only posts a runnable to the UI thread, so all animation setup and
                // callbacks run on the UI thread.
                Thread bounceThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LeaderBoardActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Grows the button from 1 to 1.2 times its size, pivoting at half
                                // its layout width on the top edge; for example, a width of 96
                                // gives a pivot x of 48. It repeats indefinitely after a 500 ms
                                // start offset.
                                final ScaleAnimation firstScaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, imgInvite.getLayoutParams().width / 2, 0);
                                imgInvite.setAnimation(firstScaleAnimation);
                                firstScaleAnimation.setRepeatCount(Animation.INFINITE);
                                firstScaleAnimation.setDuration(1000);
                                firstScaleAnimation.setStartOffset(500);
                                firstScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                    }

                                    // On each repeat, a 1000 ms shrink from 1.2 back to 1 replaces
                                    // the grow animation, and when the shrink ends the grow
                                    // animation is set and started again, so the button keeps
                                    // pulsing.
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                        final ScaleAnimation secondScaleAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, imgInvite.getLayoutParams().width / 2, 0);
                                        secondScaleAnimation.setDuration(1000);
                                        imgInvite.setAnimation(secondScaleAnimation);

                                        secondScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                imgInvite.setAnimation(firstScaleAnimation);
                                                firstScaleAnimation.start();
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        secondScaleAnimation.start();
                                    }
                                });
                                firstScaleAnimation.start();
                            }
                        });

                    }
                });
                bounceThread.start();
            }

            // With a usable token, FRIENDS shows LeaderBoardFBActivity instead of the login
            // screen.
            tab2 = tabHost.newTabSpec("f");
            tab2.setIndicator("FRIENDS");
            tab2.setContent(new Intent(getApplicationContext(), LeaderBoardFBActivity.class));
            tabHost.addTab(tab2);//FACEBOOK
        }
    }
}
