/*
 * Posts credentials for e-mail sign-in, sign-up or a password reset, or starts WeChat sign-in.
 * Sign-in, sign-up and the WeChat step all post through newSignInTask. Its handler stores the
 * account fields and opens home on success. WeChat sign-in leaves the screen and continues in
 * onResume. signInWechat empties the stored WeChat data and sets wechatCek, and the second post
 * goes out only when this screen returns with the flag set and the data filled.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.URLAddress;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: e-mail and password sign-in, sign-up, forgotten password and WeChat sign-in.
 * WeChat sign-in runs in two steps: the request goes to WeChat with dialogWechat showing and
 * wechatCek set; WXEntryActivity stores the WeChat user info (wechat_data) and finishes, and
 * onResume then signs in with that data on the app's server.
 */
public class LoginActivity extends Activity {
    /**
     * Public and static so it outlives the hand-off to WeChat; the sign-in reply handlers dismiss
     * it if it is still showing.
     */
    public static ACProgressFlower dialogWechat;
    /**
     * Set by signInWechat and cleared by onResume once the stored data is used; while it is false,
     * onResume does nothing extra.
     */
    public static boolean wechatCek = false;

    private EditText txtName, txtEmail, txtPassword;
    private ACProgressFlower dialog;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtName = (EditText) findViewById(R.id.txtLoginName);
        txtEmail = (EditText) findViewById(R.id.txtLoginEmail);
        txtPassword = (EditText) findViewById(R.id.txtLoginPassword);

        ((Button) findViewById(R.id.btnSignIn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        ((Button) findViewById(R.id.btnSignUp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
        ((Button) findViewById(R.id.btnForgotPassword)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
        ((Button) findViewById(R.id.btnWechat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWechat();
            }
        });

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Registration runs when the screen is created, before the WeChat button can send any
        // request.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from WXEntryActivity with the WeChat user info stored: finish the sign-in on the
        // app's server. A failed WeChat step clears wechatCek itself.
        if (wechatCek && !PreferencesUtil.getInstance(this).getWECHAT_DATA().isEmpty()) {
            // Cleared before posting, so a second resume while the request runs does not send it
            // again.
            wechatCek = false;
            PostInternetTask task = newSignInTask();
            task.addPair("data", PreferencesUtil.getInstance(this).getWECHAT_DATA());
            task.execute(URLAddress.URL_LOGIN_WECHAT);
        }
    }

    private void signIn() {
        // The e-mail is trimmed for both the check and the post. The password is taken as typed,
        // so spaces count in it.
        if (txtEmail.getText().toString().trim().isEmpty() || txtPassword.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please fill your e-mail and password.", Toast.LENGTH_SHORT).show();
            return;
        }
        PostInternetTask task = newSignInTask();
        task.addPair("email", txtEmail.getText().toString().trim());
        task.addPair("password", txtPassword.getText().toString());
        task.execute(URLAddress.URL_LOGIN);
    }

    private void signUp() {
        if (txtName.getText().toString().trim().isEmpty() || txtEmail.getText().toString().trim().isEmpty()
                || txtPassword.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please fill your name, e-mail and password to sign up.", Toast.LENGTH_SHORT).show();
            return;
        }
        PostInternetTask task = newSignInTask();
        task.addPair("name", txtName.getText().toString().trim());
        task.addPair("email", txtEmail.getText().toString().trim());
        task.addPair("password", txtPassword.getText().toString());
        task.execute(URLAddress.URL_SIGNUP);
    }

    private void forgotPassword() {
        // A reset needs only the e-mail; name and password are ignored here.
        if (txtEmail.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please fill your e-mail.", Toast.LENGTH_SHORT).show();
            return;
        }
        PostInternetTask task = new PostInternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onDone(String response) {
                dialog.dismiss();
                try {
                    // The server's message is shown whatever it says; no other reply field is
                    // read.
                    Toast.makeText(LoginActivity.this, new JSONObject(response).getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, R.string.sorry_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onConnectionError(String message) {
                dialog.dismiss();
                Toast.makeText(LoginActivity.this, message + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
            }
        });
        task.addPair("email", txtEmail.getText().toString().trim());
        task.execute(URLAddress.FORGOT_PASSWORD);
    }

    private void signInWechat() {
        // Emptied first, so onResume cannot reuse data from an earlier WeChat sign-in.
        PreferencesUtil.getInstance(this).setWECHAT_DATA("");
        wechatCek = true;
        dialogWechat = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialogWechat.show();

        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope from WeChat; the state is a fixed string sent along with
        // the request.
        req.scope = "snsapi_userinfo";
        req.state = "welranor_wechat_login";
        api.sendReq(req);
    }

    /**
     * Sign-in, sign-up and WeChat sign-in share one reply: on success the account data is stored
     * and home opens; otherwise the server's message is shown.
     */
    private PostInternetTask newSignInTask() {
        return new PostInternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onDone(String response) {
                dialog.dismiss();
                // When this reply answers the WeChat post, the WeChat spinner may still be up, so
                // it is closed too.
                if (dialogWechat != null && dialogWechat.isShowing()) {
                    dialogWechat.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    // Success means errors reads as the text "null". A JSON null read with
                    // getString also gives "null", while a missing errors key throws and lands in
                    // the catch.
                    if (!obj.getString("errors").equals("null")) {
                        Toast.makeText(LoginActivity.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        PreferencesUtil pref = PreferencesUtil.getInstance(LoginActivity.this);
                        // Any missing key throws JSONException, and the generic toast shows
                        // instead of home.
                        pref.setAppKey(obj.getString("app_key"));
                        pref.setLoggedIn(true);
                        pref.setName(obj.getString("name"));
                        pref.setNameProfile(obj.getString("name"));
                        pref.setAvatar(obj.getString("avatar"));
                        pref.setRoleKey(obj.getString("role"));
                        pref.setRoleTitle(obj.getString("role_title"));
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        // This screen finishes so it is not left in the back stack behind home.
                        finish();
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    }
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, R.string.sorry_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onConnectionError(String message) {
                dialog.dismiss();
                if (dialogWechat != null && dialogWechat.isShowing()) {
                    dialogWechat.dismiss();
                }
                Toast.makeText(LoginActivity.this, message + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new spinner on each call; the reply handlers dismiss whichever one the field holds.
     */
    private void showDialog() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
    }
}
