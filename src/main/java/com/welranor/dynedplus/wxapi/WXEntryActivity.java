/*
 * Receives WeChat SDK callbacks for login and sharing, and carries each one to its end. onCreate
 * and onNewIntent pass the launching intent to the SDK, which calls onReq or onResp. A successful
 * auth response starts a two-request chain: sendRequest trades the code for an access token, then
 * getUserInfo fetches the profile and stores it in preferences. A successful share response calls
 * doSubmitPointShare to claim points, which then calls loadLevelInfo to refresh the cached points
 * and level data. Login failures clear the login screen's static wait state through endLoginWait,
 * show a toast where a request failed, and finish the activity.
 */
package com.welranor.dynedplus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.LoginActivity;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.URLAddress;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private FancyButton btnCancelWechat;

	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxentry_activity);

		btnCancelWechat = (FancyButton) this
				.findViewById(R.id.btnCancelWechat);
		btnCancelWechat.setVisibility(FancyButton.INVISIBLE);

		btnCancelWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The first argument, 0, means no enter animation for the screen below; slide_in
				// plays as this screen leaves.
				overridePendingTransition(0, R.anim.slide_in);
			}
		});

		// show the cancel button after 20 minutes
		handler.postDelayed(new Runnable() {
			public void run() {

				btnCancelWechat.setVisibility(FancyButton.VISIBLE);

			}
		}, (1000 * 60 * 20));
		
		// The third argument asks the SDK to check the app signature. handleIntent passes the
		// intent's request or response to this activity's onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.handleIntent(getIntent(), this);

		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	};

	/** Ends the sign-in screen's wait for WeChat: its dialog is dismissed and its flag cleared. */
	private void endLoginWait() {
		if (LoginActivity.dialogWechat != null && LoginActivity.dialogWechat.isShowing()) {
			LoginActivity.dialogWechat.dismiss();
		}
		LoginActivity.wechatCek = false;
	}

	@Override
	protected void onDestroy() {
		// Drops the delayed cancel button, which would otherwise hold the finished activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it rather than the one that first
		// started this reused activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	/**
	 * Field initializers run before onCreate, so this handler already exists when onCreate uses
	 * it. It is created on the main thread, so the runnables posted to it run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Shared between the share request's callbacks: onStart builds it through the handler, and
	 * onDone and onConnectionError dismiss it.
	 */
	private ACProgressFlower dialog;

	@Override
	public void onReq(BaseReq req) {

		// Only an auth request carries a state; WeChat also sends other requests, e.g. when the app
		// is opened from a WeChat message.
		if (req instanceof SendAuth.Req) {
			SendAuth.Req authReq = ((SendAuth.Req) req);
			String wechatState = authReq.state;
			Log.d("WECHATREQ", String.valueOf(wechatState));
		}

	}

	@Override
	public void onResp(BaseResp resp) {
		// Denied and cancelled auth both end the login screen's wait and close the screen; every
		// other code falls through to the share or login handling below.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			endLoginWait();
			finish();
			break;
		default:
			try {
				// A cast, not an instanceof test, tells share responses from auth responses: a
				// failed cast jumps to the catch block below.
				SendMessageToWX.Resp r = (SendMessageToWX.Resp) resp;
				if(r.errCode == BaseResp.ErrCode.ERR_OK){
					 doSubmitPointShare();
				} else {
					// A share response with any non-OK code just closes the screen, and no points
					// are claimed.
					finish();
				}
			} catch (ClassCastException ex) {

				// not a share response, so it is the login (auth) response
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
					// The one-time code from WeChat is exchanged for a token. The screen stays
					// open until that request chain ends.
					sendRequest(authResp.code);
				} else {

					endLoginWait();

					finish();
				}
			}

		}

	}

	public void sendRequest(String code) {

		// The placeholders are filled in order: the app id, the app secret, then the code that
		// WeChat returned.
		String TOKEN_URL = URLAddress.WECHAT_API + "/sns/oauth2/access_token?appid=%s&secret=%s&grant_type=authorization_code&code=%s";

		String url = String.format(TOKEN_URL, "YOUR_WECHAT_APP_ID",
				"YOUR_WECHAT_APP_SECRET", code);

		PostInternetTask i = new PostInternetTask(this,
				new InternetConnectionListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onDone(String response) {

						try {
							JSONObject json = new JSONObject(response);

							String openid = json.getString("openid");
							String acces_token = json
									.getString("access_token");
							// These getString calls keep only their side effect: a missing key
							// throws and stops the chain before getUserInfo. unionid comes only
							// for apps bound to an open platform account, so it may be missing.
							json.getString("refresh_token");
							json.getString("expires_in");
							json.getString("scope");
							json.optString("unionid");

							// Reached only when every required key is present; a reply without
							// openid or access_token throws before this line.
							getUserInfo(acces_token, openid);
						} catch (JSONException e) {
							Log.d("ErrorWechat", e.toString());
							// WeChat refused the code (an errcode reply): the login has failed.
							Toast.makeText(WXEntryActivity.this, R.string.sorry_try_again_later, Toast.LENGTH_SHORT).show();
							endLoginWait();
							finish();
						}

					}

					@Override
					public void onConnectionError(String message) {
						Toast.makeText(WXEntryActivity.this, message + ", " + WXEntryActivity.this.getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
						endLoginWait();
						finish();
					}

				});

		i.execute(new String[] { url });

	}

	private void getUserInfo(String acces_token, String openid) {

		String USER_INFO_URL = URLAddress.WECHAT_API + "/sns/userinfo?access_token=%s&openid=%s";

		String url = String.format(USER_INFO_URL, acces_token, openid);

		PostInternetTask i = new PostInternetTask(this,
				new InternetConnectionListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onDone(String response) {

						// The raw user info JSON is stored without parsing. This success path,
						// unlike the error paths, leaves the login dialog and wechatCek untouched
						// and only closes this screen.
						PreferencesUtil.getInstance(WXEntryActivity.this)
								.setWECHAT_DATA(response);
						finish();
					}

					@Override
					public void onConnectionError(String message) {
						Toast.makeText(WXEntryActivity.this, message + ", " + WXEntryActivity.this.getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
						endLoginWait();
						finish();
					}

				});

		i.execute(new String[] { url });
	}

	public void doSubmitPointShare() {
		PostInternetTask postHeader = new PostInternetTask(this, new InternetConnectionListener() {

			@Override
			public void onStart() {
				// Posting through the handler builds and shows the dialog on the main thread,
				// whatever thread onStart runs on.
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog = new ACProgressFlower.Builder(WXEntryActivity.this)
								.direction(ACProgressConstant.DIRECT_CLOCKWISE)
								.themeColor(Color.WHITE)
								.fadeColor(Color.DKGRAY).build();
						dialog.show();
					}
				});
			}

			@Override
			public void onDone(String result) {
				try {
					JSONObject obj = new JSONObject(result);

					// The server signals success with a JSON null errors value, which getString
					// returns as the text "null". Any other value means the claim failed, and the
					// server's message is shown.
					String errors = obj.getString("errors");
					if (!errors.equals("null")) {
						Toast.makeText(WXEntryActivity.this,
								obj.getString("message"), Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(WXEntryActivity.this,
								"Share Success. You got bonus point.",
								Toast.LENGTH_LONG).show();
						// The point total from this reply is stored at once. loadLevelInfo then
						// stores it again, along with the badge count and the file server.
						PreferencesUtil.getInstance(WXEntryActivity.this)
								.setPoint(obj.getInt("point"));
						loadLevelInfo();
						
					}
					
					dialog.dismiss();
					// finish runs right after loadLevelInfo starts, so that request's callbacks
					// arrive while this activity is finishing.
					finish();
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks errors, message or point, lands
					// here. This path dismisses the dialog but leaves the screen open.
					dialog.dismiss();
					Toast.makeText(WXEntryActivity.this,
							"Server Maintenance. Turn off Internet Connections to Offline Mode",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectionError(String message) {
				dialog.dismiss();
				Toast.makeText(WXEntryActivity.this, message + ", " + WXEntryActivity.this.getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
				finish();
			}

		});
		
		postHeader.addPair("lesson_id", "");
		postHeader.addPair("type", "share");
		postHeader.addPair("media", "any");
		// Sends the three form pairs to the points endpoint. onStart shows the progress dialog
		// before the request runs.
		postHeader.execute(URLAddress.POINT_SOCMED);
	}
	
	private void loadLevelInfo() {
		InternetTask i = new InternetTask(this, new InternetConnectionListener() {

			@Override
			public void onStart() {
			
			}

			@Override
			public void onDone(String result) {
				System.out.println("response level info: " + result);
				
				try {
					JSONObject obj = new JSONObject(result);
					
					// Each value is saved as soon as it is read, so a reply missing a later key
					// still updates the earlier ones before the toast. The full reply is saved
					// only when every key is present.
					PreferencesUtil.getInstance(WXEntryActivity.this).setFileServer(obj.getString("file_server"));
					PreferencesUtil.getInstance(WXEntryActivity.this).setPoint(obj.getInt("point"));
					PreferencesUtil.getInstance(WXEntryActivity.this).setTotalBadge(obj.getInt("total_badge"));
					PreferencesUtil.getInstance(WXEntryActivity.this).setLevelInfoJson(result);
				} catch (JSONException e) {
					Toast toast = Toast.makeText(WXEntryActivity.this, R.string.sorry_try_again_later, Toast.LENGTH_SHORT);
			 		toast.show();
				}
				
			}

			@Override
			public void onConnectionError(String message) {
				Toast.makeText(WXEntryActivity.this, message + ", " + WXEntryActivity.this.getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show(); 
			}
		});
		
		i.execute(new String[]{URLAddress.URL_LEVEL_INFO});
	}
}
