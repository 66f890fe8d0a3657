/*
 * Runs a paged assessment quiz and submits its answers. The question list arrives as an intent
 * extra and feeds a pager adapter. The shared AssessmentManager singleton holds per-page on/off
 * flags and the collected answers, and its flags decide whether Next may advance. Every page
 * change goes through toVisibleButton, which resizes Prev and Next and, on the last page, shows a
 * popup offering recheck or submit. Submitting posts the answers and then loads level info into
 * preferences; only after both succeed does it open ResultAssessmentActivity and finish.
 */
package com.welranor.dynedplus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.adapter.fragment.AssessmentFragmentPagerAdapterWelranor;
import com.welranor.dynedplus.animation.ZoomOutPageTransformer;
import com.welranor.dynedplus.component.NonSwipeableViewPager;
import com.welranor.dynedplus.manager.AssessmentManager;
import com.welranor.dynedplus.model.assessment.Assessment;
import com.welranor.dynedplus.model.assessment.Result;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.InternetUtil;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.URLAddress;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentActivity extends AppCompatActivity {
	private AssessmentFragmentPagerAdapterWelranor mPagerAdapter;
	private NonSwipeableViewPager mViewPager;
	/**
	 * Questions read from the "value" extra; the list size fixes the page bounds, from 0 to
	 * size+1.
	 */
	private List<Assessment> ass;
	public static Button btnNext;
	private Button btnPrev;
	private LinearLayout layout_action;
	/**
	 * Full-screen recheck/submit popup, built once in initPopUp and reused; toVisibleButton
	 * dismisses it on the first and last pages, so it must exist before that method first runs.
	 */
	private Dialog popup;
	/**
	 * Progress spinner created when a submit starts and dismissed by whichever callback ends the
	 * request chain.
	 */
	private ACProgressFlower dialog;
	/**
	 * Parsed submit response, held until level info has loaded and then handed to the result
	 * screen.
	 */
	private Result result;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler handler=new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assessment);
		if(Build.VERSION.SDK_INT>9){
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		initAll();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// The menu key is consumed so it does nothing here; all other keys get the default
		// handling.
		switch (keycode) {
			case KeyEvent.KEYCODE_MENU:
				return true;
		}
		return super.onKeyDown(keycode, e);
	}

	/**
	 * Order matters: the list must be read before the pager is built from it, and both the pager
	 * and the popup must exist before toVisibleButton reads the current page and dismisses the
	 * popup.
	 */
	private void initAll() {
		initInstansiasi();
		initViewPager();
		initPopUp();
		initAction();
		toVisibleButton();
		PreferencesUtil.getInstance(this).setMediaHint(true);
	}

	@SuppressWarnings("unchecked")
	private void initInstansiasi() {        
		Intent intent = getIntent();
		// Set under the same key by AssessmentHomeActivity.goToAsessment.
		ass = (List<Assessment>) intent.getExtras().getSerializable("value");
		layout_action = (LinearLayout) findViewById(R.id.layout_action);

		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnNext = (Button) findViewById(R.id.btnNext);

	}

	private void initViewPager() {		
		// Passes size+2, which matches pages 0 through size+1 as bounded by isMin and isMax; for
		// example, 5 questions give 7, covering pages 0 to 6.
		AssessmentManager.getInstance().setOnOffS(ass.size()+2);
		mPagerAdapter = new AssessmentFragmentPagerAdapterWelranor(getSupportFragmentManager(),getApplicationContext(),ass);
		mViewPager = (NonSwipeableViewPager) findViewById(R.id.assessment_pager);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		mViewPager.setAdapter(mPagerAdapter);
	}	

	private void initAction() {
		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPrev();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onNext();
			}
		});
	}

	private void toVisibleButton() {
		// Both buttons get width 0 with weights, so their share of the row comes only from weight:
		// 0/100 on the first page, 100/0 on the last and 50/50 between.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
		if (isMin()) {
			layout_action.setVisibility(View.VISIBLE);
			popup.dismiss();
			lp.weight =0;
			btnPrev.setLayoutParams(lp);
			lp2.weight=100;
			btnNext.setLayoutParams(lp2);
			btnPrev.setTextColor(Color.parseColor("#59ba84"));
			// Next turns blue when the manager's flag allows leaving this page and gray otherwise;
			// onNext uses the same check to decide whether to move.
			if(AssessmentManager.getInstance().getOnOff(mViewPager.getCurrentItem())){
				btnNext.setTextColor(Color.parseColor("#3baae3"));
			}else{
				btnNext.setTextColor(Color.LTGRAY);
			}
		} else if (isMax()) {
			// On the last page the button row is hidden and the submit popup takes over
			// navigation.
			layout_action.setVisibility(View.INVISIBLE);
			popup.dismiss();
			lp.weight =100;
			btnPrev.setLayoutParams(lp);
			lp2.weight=0;
			btnNext.setLayoutParams(lp2);

			popup();
		} else {
			layout_action.setVisibility(View.VISIBLE);
			lp.weight = 50;
			btnPrev.setLayoutParams(lp);
			lp2.weight=50;
			btnNext.setLayoutParams(lp2);
			if(AssessmentManager.getInstance().getOnOff(mViewPager.getCurrentItem())){
				btnNext.setTextColor(Color.parseColor("#3baae3"));
			}else{
				btnNext.setTextColor(Color.LTGRAY);
			}
		}
	}

	private void showAssessmentDialog() {
		new AlertDialog.Builder(this)
				.setTitle("")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("This quick English Assessment Test is designed to help you decide which Acme Learning app is the right one for your level.")
				.setNeutralButton("OK", null)
				.show();
		PreferencesUtil.getInstance(this).setMediaHint(true);
	}

	@Override
	public void onBackPressed() {
		// The manager is a process-wide singleton, so it is cleared on both back press and destroy
		// to keep its state from reaching the next run.
		AssessmentManager.getInstance().clear();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		AssessmentManager.getInstance().clear();
		super.onDestroy();
	}

	private boolean isMax() {
		// The last page is index ass.size()+1; with 3 questions that is page 4.
		return mViewPager.getCurrentItem() == ass.size() +1;
	}

	private boolean isMin() {
		return mViewPager.getCurrentItem() == 0;
	}

	private void initPopUp(){
		// setCancelable(false) keeps back presses and outside touches from closing the popup, so
		// only its own buttons lead anywhere.
		popup = new Dialog(this, android.R.style.Theme_Translucent);
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setCancelable(false);
		popup.setContentView(R.layout.popup_welranor_assessment);
	}

	/**
	 * Rebinds both popup buttons each time and then shows the popup; toVisibleButton calls this on
	 * reaching the last page.
	 */
	public void popup(){
		Button btnReCheck = (Button) popup.findViewById(R.id.re_check);
		btnReCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// recheck jumps back to page 0 and redraws the buttons for the first page.
				recheck();
			}
		});

		Button btnSubmit = (Button) popup.findViewById(R.id.submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(InternetUtil.isOnline(AssessmentActivity.this)){
					// Disabled until a request fails, so a second tap can't post the answers twice.
					v.setEnabled(false);
					doSubmit();
				} else {
					Toast.makeText(AssessmentActivity.this, "You must online to finish assessment", Toast.LENGTH_LONG).show();
				}
			}
		});

		popup.show();
	}

	public void onNext() {
		// Moves only when not on the last page and the manager's flag for the current page is
		// true; otherwise the tap is ignored without feedback.
		if(!isMax()){
			if(AssessmentManager.getInstance().getOnOff(mViewPager.getCurrentItem()))
			{
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				toVisibleButton();
			}
		}

	}

	public void onPrev() {
		if (!isMin()) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			toVisibleButton();
		}
	}

	public int getCurentItem() {
		return mViewPager.getCurrentItem();
	}

	public void recheck() {
		mViewPager.setCurrentItem(0);
		toVisibleButton();
	}

	/**
	 * First step of submission: it posts the collected answers, and a successful reply is parsed
	 * and chains into loadLevelInfo, which finishes the flow.
	 */
	public void doSubmit(){
		PostInternetTask postHeader=new PostInternetTask(this, new InternetConnectionListener() {
			@Override
			public void onStart() {
				// The spinner is built through the handler so that it is created on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog = new ACProgressFlower.Builder(AssessmentActivity.this)
								.direction(ACProgressConstant.DIRECT_CLOCKWISE)
								.themeColor(Color.WHITE)
								.fadeColor(Color.DKGRAY).build();
						dialog.show();
					}
				});
			}

			@Override
			public void onConnectionError(String message) {
				// Re-enables the popup's submit button that its click handler disabled, so the
				// user can retry.
				popup.findViewById(R.id.submit).setEnabled(true);
				dialog.dismiss();
				Toast.makeText(AssessmentActivity.this, message+", "+getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDone(String response) {
				result=Result.parseToResult(response);
				// Marked done as soon as the answers are accepted, before level info loads, so the
				// flag stays set even if that later request fails.
				PreferencesUtil.getInstance(AssessmentActivity.this).setAssessmentDone(true);
				loadLevelInfo();
			}
		});
		postHeader.addPair("answers", AssessmentManager.getInstance().getQuestionAnswerString());
		postHeader.execute(URLAddress.WELRANOR_DOMAIN + URLAddress.URL_ASSESSMENT_ANSWERE);
	}

	/**
	 * Second step: fetches level info and stores the file server, point, badge total and raw JSON
	 * in preferences before moving to the result screen.
	 */
	private void loadLevelInfo(){
		InternetTask internetTask=new InternetTask(AssessmentActivity.this, new InternetConnectionListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onDone(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					PreferencesUtil.getInstance(AssessmentActivity.this).setFileServer(obj.getString("file_server"));
					PreferencesUtil.getInstance(AssessmentActivity.this).setPoint(obj.getInt("point"));
					PreferencesUtil.getInstance(AssessmentActivity.this).setTotalBadge(obj.getInt("total_badge"));
					PreferencesUtil.getInstance(AssessmentActivity.this).setLevelInfoJson(response);
					popup.dismiss();
					// The manager is fully cleared only on complete success, and the result
					// activity starts before this one finishes.
					AssessmentManager.getInstance().clearAll();
					goToResultAssesmentActivity(result);
					dialog.dismiss();
					finish();
					overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
				} catch (JSONException e) {
					Toast toast = Toast.makeText(AssessmentActivity.this,
							"Error Load Data",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					popup.findViewById(R.id.submit).setEnabled(true);
					dialog.dismiss();
				}

			}

			@Override
			public void onConnectionError(String message) {
				popup.findViewById(R.id.submit).setEnabled(true);
				dialog.dismiss();
				Toast.makeText(AssessmentActivity.this, message+", "+getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
			}

		});
		internetTask.execute(URLAddress.URL_LEVEL_INFO);
	}

	/**
	 * Passes the parsed result to ResultAssessmentActivity under the "value" key.
	 */
	private void goToResultAssesmentActivity(Result result){
		Intent i=new Intent(this, ResultAssessmentActivity.class);
		i.putExtra("value",result);
		startActivity(i);
	}
}
