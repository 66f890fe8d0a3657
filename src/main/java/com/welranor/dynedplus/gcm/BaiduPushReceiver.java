package com.welranor.dynedplus.gcm;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.welranor.dynedplus.util.PreferencesUtil;

/**
 * Takes the Baidu push service's answer to PushManager.startWork: the channel id it binds this
 * device with is the device token that HeaderWelraNor sends to the app's server.
 */
public class BaiduPushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // Only a successful bind (error code 0) replaces the stored token; a failed one leaves the
        // old token in place.
        if (errorCode == 0) {
            PreferencesUtil.getInstance(context).setDEVICE_TOKEN(channelId);
        }
    }
}
