/*
 * Entry screen for the assessment: it shows a non-cancelable start popup whose OK button loads the
 * question list and opens AssessmentActivity. The list comes from JSON cached in preferences when
 * present, or otherwise from the server, whose reply is cached before use. Both paths end in
 * goToAsessment, which hands the parsed list over as a serializable extra and finishes this
 * screen.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.model.assessment.Assessment;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.util.InternetUtil;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.URLAddress;

import java.io.Serializable;
import java.util.List;

public class AssessmentHomeActivity extends Activity {
	private ACProgressFlower dialog;
	private String title="General English";
	private Button btnOk;
	private Dialog popup;
	/**
	 * Created on the main thread, so the spinner posted through it is built on the UI thread.
	 */
	private Handler handler =new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT>9){
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_assessment_home);
		initPopUp();
		popup();
	}

	private void initPopUp(){
		popup = new Dialog(this, android.R.style.Theme_Translucent);
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Non-cancelable, so back presses and outside touches do not close it; only OK moves on.
		popup.setCancelable(false);
		popup.setContentView(R.layout.popup_welranor_start);
	}

	public void popup(){

		btnOk = (Button) popup.findViewById(R.id.ok);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Being online is required even when the cached JSON would make the request
				// unnecessary.
				if(InternetUtil.isOnline(AssessmentHomeActivity.this)){
					// A non-empty cached copy skips the network request; an empty string means
					// nothing has been cached yet.
					if(!PreferencesUtil.getInstance(AssessmentHomeActivity.this).getASSESSMENT_JSON().isEmpty()){
						goToAsessment(Assessment.parseToAssesments(PreferencesUtil.getInstance(AssessmentHomeActivity.this).getASSESSMENT_JSON()));
					} else {
						doOk();
					}
				} else {
					Toast.makeText(AssessmentHomeActivity.this, "You must online to do Assessment", Toast.LENGTH_LONG).show();
				}


			}
		});

		popup.show();
	}

	private void doOk(){
		final InternetTask task=new InternetTask(this, new InternetConnectionListener() {
			@Override
			public void onStart() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog = new ACProgressFlower.Builder(AssessmentHomeActivity.this)
							.direction(ACProgressConstant.DIRECT_CLOCKWISE)
							.themeColor(Color.WHITE)
							.fadeColor(Color.DKGRAY).build();
						dialog.show();
					}
				});
				// Disabling OK stops repeated taps from starting more requests; only the error
				// path turns it back on, because success leaves the screen.
				btnOk.setEnabled(false);
			}

			@Override
			public void onConnectionError(String message) {
				btnOk.setEnabled(true);
				dialog.dismiss();
				Toast.makeText(AssessmentHomeActivity.this, message+", "+getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDone(String response) {
				// Cached before parsing so the next visit takes the cached branch in popup().
				PreferencesUtil.getInstance(AssessmentHomeActivity.this).setASSESSMENT_JSON(response);
				goToAsessment(Assessment.parseToAssesments(response));
				dialog.dismiss();
			}
		});
		task.execute(URLAddress.WELRANOR_DOMAIN + URLAddress.URL_ASSESSMENT);
	}

	private void goToAsessment(List<Assessment> ass){
		Intent i=new Intent(this,AssessmentActivity.class);
		Bundle bundle = new Bundle();
		// The cast requires the parsed list to implement Serializable; AssessmentActivity reads it
		// back from the same "value" key.
		bundle.putSerializable("value", (Serializable) ass);
		popup.dismiss();
		i.putExtras(bundle);
		startActivity(i);
		// Finishing here means backing out of the assessment does not return to this start screen.
		finish();
		overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
	}

	@Override
	public void onBackPressed() {
		// Dismisses the popup before finishing so the dialog is not left attached to a finished
		// activity.
		popup.dismiss();	
		finish();
		overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
	}
}
