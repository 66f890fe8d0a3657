/*
 * Shows the badges pager under a shared header and rewards sharing with bonus points. onCreate
 * sets up a Facebook share dialog. Both its callback and a result with request code 1 trigger
 * doSubmitPointShare. That method posts a share event and, on success, stores the new point total
 * and then refreshes level info in preferences. The share dialog and the WeChat API handle are
 * static so code outside the activity can reach them, and both are nulled when the activity is
 * destroyed.
 */
package com.welranor.dynedplus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.adapter.fragment.BadgesFragmentPagerAdapter;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.HeaderWelraNor;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.URLAddress;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgesActivity extends HeaderWelraNor {
	private ViewPager pager;
	private LinearLayout layout;
	BadgesFragmentPagerAdapter pagerAdapter;
	private final String title="Badges";
	private Handler handler=new Handler();
	private ACProgressFlower dialog;

	CallbackManager callbackManager;
	/**
	 * A completed share that carries a post id earns share points; a share without a post id earns
	 * nothing.
	 */
	private FacebookCallback<Sharer.Result> facebookCallback=new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			if(result.getPostId()!=null){
				doSubmitPointShare();
				Log.d("SHAREFB",result.getPostId());
			}
			Log.d("SHAREFB","CANCEL");
		}

		@Override
		public void onCancel() {
			Log.d("SHAREFB","CANCEL");
		}

		@Override
		public void onError(FacebookException error) {

		}
	};
	public static ShareDialog shareDialog;
	public static IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before the callback manager and the share dialog are created from
		// it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, facebookCallback);
		// The header base class inflates the layout here, so initToolbar and initLayout, which
		// look up its views, must run after this call.
		super.init(R.layout.activity_badges);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		initToolbar();
		initLayout();
		api= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onDestroy() {
		shareDialog = null;
		api = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to the callback manager is what delivers share results to facebookCallback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// A separate route: any activity started with request code 1 that returns RESULT_OK also
		// earns share points.
		if(resultCode==RESULT_OK&&requestCode==1){
			doSubmitPointShare();
		}
	}

	private void initLayout() {
		pager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		pagerAdapter=new BadgesFragmentPagerAdapter(fm, this);
		pager.setAdapter(pagerAdapter);
	}

	public void initToolbar(){
		layout=(LinearLayout) findViewById(R.id.layout);
		// The body height comes from the base class, and the content layout is sized to it
		// explicitly.
		layout.getLayoutParams().height= (int) getBodySize().getHeight();
		setTitle(title);
		// The back arrow finishes with the same reverse transition as the back key.
		addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();		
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
	 * Posts a share event with an empty lesson id; the server's reply decides whether points are
	 * awarded.
	 */
	public void doSubmitPointShare(){
		PostInternetTask postHeader = new PostInternetTask(this, new InternetConnectionListener() {
			@Override
			public void onStart() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog = new ACProgressFlower.Builder(BadgesActivity.this)
								.direction(ACProgressConstant.DIRECT_CLOCKWISE)
								.themeColor(Color.WHITE)
								.fadeColor(Color.DKGRAY).build();
						dialog.show();
					}
				});
			}

			@Override
			public void onConnectionError(String message) {
				dialog.dismiss();
				Toast.makeText(BadgesActivity.this, message + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDone(String response) {
				System.out.println("BADGES " + response);
				try {
					JSONObject obj = new JSONObject(response);
					// getString returns the text "null" when the field holds JSON null, which here
					// means the share was accepted; any other value shows the server's message
					// instead.
					if(!obj.getString("errors").equals("null")){
						Toast.makeText(BadgesActivity.this,obj.getString("message"), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(BadgesActivity.this,"Share Success. You got bonus point.", Toast.LENGTH_LONG).show();
						// The new point total is stored right away, and loadLevelInfo then
						// refreshes the rest of the level data.
						PreferencesUtil.getInstance(BadgesActivity.this).setPoint(obj.getInt("point"));
						loadLevelInfo();
					}
					dialog.dismiss();
				} catch (JSONException e) {
					dialog.dismiss();
					Toast.makeText(BadgesActivity.this,
							"Server Maintenance. Turn off Internet Connections to Offline Mode",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		postHeader.addPair("lesson_id", "");
		postHeader.addPair("type", "share");
		postHeader.addPair("media", "any");
		postHeader.execute(URLAddress.POINT_SOCMED);
	}

	/**
	 * Refreshes level info in preferences without a spinner; failures only show a toast and leave
	 * the point already stored by the share request in place.
	 */
	private void loadLevelInfo(){
		InternetTask internetTask=new InternetTask(BadgesActivity.this, new InternetConnectionListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onDone(String response) {
				System.out.println("response level info: " + response);

				try {
					JSONObject obj=new JSONObject(response);
					// Each value is stored as it is read, so a missing later field leaves the
					// earlier ones updated and skips storing the raw JSON.
					PreferencesUtil.getInstance(BadgesActivity.this).setFileServer(obj.getString("file_server"));
					PreferencesUtil.getInstance(BadgesActivity.this).setPoint(obj.getInt("point"));
					PreferencesUtil.getInstance(BadgesActivity.this).setTotalBadge(obj.getInt("total_badge"));
					PreferencesUtil.getInstance(BadgesActivity.this).setLevelInfoJson(response);
				} catch (JSONException e) {
					Toast toast = Toast.makeText(BadgesActivity.this,
							R.string.sorry_try_again_later,
							Toast.LENGTH_SHORT);
					toast.show();
				}

			}

			@Override
			public void onConnectionError(String message) {
				Toast.makeText(BadgesActivity.this, message + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
			}

		});
		internetTask.execute(URLAddress.URL_LEVEL_INFO);
	}
}
