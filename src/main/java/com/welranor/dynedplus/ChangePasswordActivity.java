/*
 * Lets the user change their password. On save, the three fields are checked in order; if they
 * pass and the device is online, the old and new passwords are posted to the update-password
 * address. A progress dialog covers the request, and the JSON reply's message picks between a
 * success toast that clears the fields and a toast showing the server's errors. The header back
 * arrow and the system back key both finish with the same closing animation.
 */
package com.welranor.dynedplus;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.HeaderWelraNor;
import com.welranor.dynedplus.util.InternetUtil;
import com.welranor.dynedplus.util.URLAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends HeaderWelraNor {

    private LinearLayout layout;
    private FrameLayout layout_save;
    private EditText txtOld;
    private EditText txtNew;
    private EditText txtConfirm;
    private ACProgressFlower dialog;
    /**
     * Created with the activity, so it is tied to the main thread's looper; onStart uses it to
     * build and show the progress dialog on that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_change_password,false);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        initToolbar();
        initLayout();
    }

    public void initToolbar() {
        setTitle("Profile");
        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        setTitleInCenter();

        layout = (LinearLayout) findViewById(R.id.layout);
        // Sizes the content to the body height minus the status bar, e.g. a 1800 px body and a 75
        // px status bar give 1725 px.
        layout.getLayoutParams().height = (int) (getBodySize().getHeight()) - getStatusBarHeight();
    }

    private void initLayout(){
        txtOld = (EditText) findViewById(R.id.txtOld);
        txtNew = (EditText) findViewById(R.id.txtNew);
        txtConfirm = (EditText) findViewById(R.id.txtConfirm);
        layout_save = (FrameLayout) findViewById(R.id.layout_save);

        layout_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online check runs before validation, so an offline tap shows only the toast
                // and no field errors.
                if(InternetUtil.isOnline(ChangePasswordActivity.this)){
                    submit();
                }else {
                    Toast.makeText(ChangePasswordActivity.this,"You must online to save profile",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void submit(){
        // The checks stop at the first failure, so each tap shows at most one field error.
        if(txtOld.getText().toString().equals("")){
            txtOld.setError("Please fill old password.");
        }else if(txtNew.getText().toString().equals("")){
            txtNew.setError("Please fill new password.");
        }else if(txtNew.getText().length() < 6){
            txtNew.setError("Password should have 6 character or more.");
        }else if(txtConfirm.getText().toString().equals("")){
            txtConfirm.setError("Please fill confirm new password.");
        }else if(txtNew.getText().toString().equals(txtConfirm.getText().toString())){
            postNewPassword();
        }else {
            //confirm password tidak sama dengan new_password
            txtConfirm.setError("Please confirm your new password.");
            // A mismatch clears all three fields, so the user must retype the old password as
            // well.
            txtOld.setText("");
            txtNew.setText("");
            txtConfirm.setText("");
        }
    }

    private void postNewPassword(){
        PostInternetTask postInternetTask = new PostInternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                // Posting to the handler makes the dialog get built and shown on the main thread,
                // whatever thread calls onStart.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new ACProgressFlower.Builder(ChangePasswordActivity.this)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialog.show();
                    }
                });
            }

            @Override
            public void onConnectionError(String err) {
                dialog.dismiss();
                Toast.makeText(ChangePasswordActivity.this,"Failed to update your password. Try again later",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDone(String response) {
                System.out.println("response update password: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Any message containing success in any case counts as success, e.g. Password
                    // updated successfully.
                    if(obj.getString("message").toLowerCase().contains("success")){
                        Toast.makeText(ChangePasswordActivity.this,"Success update password",Toast.LENGTH_SHORT).show();
                        txtOld.setText("");
                        txtNew.setText("");
                        txtConfirm.setText("");
                    }else {
                        // If the errors key is absent, getString throws JSONException and the
                        // catch below shows the generic failure toast instead.
                        Toast.makeText(ChangePasswordActivity.this,obj.getString("errors"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ChangePasswordActivity.this,"Failed to update your password. Try again later",Toast.LENGTH_SHORT).show();
                }
                // This line is reached after every parse outcome, so the dialog closes whether the
                // update succeeded or failed.
                dialog.dismiss();
            }
        });
        // Pairs are added before execute so they go out with the request; the confirm field is
        // checked locally and is not sent.
        postInternetTask.addPair("old_password",txtOld.getText().toString());
        postInternetTask.addPair("new_password",txtNew.getText().toString());
        postInternetTask.execute(URLAddress.UPDATE_PASSWORD_URL);
    }

    @Override
    public void onBackPressed() {
        // Matches the header back arrow, so both exits play the same reverse animation.
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }


}
