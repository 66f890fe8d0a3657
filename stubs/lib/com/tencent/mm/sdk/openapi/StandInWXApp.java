// Stand-in for the WeChat SDK: plays the WeChat app of one WeChat user per device. It keeps that user's account and the
// registered app ids, and answers every request it takes at once, with success, by starting the app's
// wxapi.WXEntryActivity; handleIntent turns that intent back into the answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

class StandInWXApp implements IWXAPI {

    private static final String PREFS = "wechat_stand_in";
    private static final String REGISTERED = "registered_app_ids";
    private static final String ACCOUNT = "account";
    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_code";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    private static final int COMMAND_SENDAUTH = 1;
    private static final int COMMAND_SENDMESSAGE = 2;

    private final Context context;
    private String appId;

    StandInWXApp(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        Set<String> ids = new HashSet<>(prefs().getStringSet(REGISTERED, new HashSet<String>()));
        ids.add(appId);
        prefs().edit().putStringSet(REGISTERED, ids).apply();
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // The registered ids are kept in this app's own preferences, so registration lasts across
        // launches on the device. The WeChat SDK instead registers the id with the installed
        // WeChat app.
        if (!prefs().getStringSet(REGISTERED, new HashSet<String>()).contains(appId)) {
            return false;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(EXTRA_COMMAND, COMMAND_SENDAUTH);
            // the user agrees at once: WeChat hands out a fresh one-time code that names the device's account
            intent.putExtra(EXTRA_CODE, account() + ":" + UUID.randomUUID().toString().replace("-", ""));
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof SendMessageToWX.Req) {
            intent.putExtra(EXTRA_COMMAND, COMMAND_SENDMESSAGE);
        } else {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    private String account() {
        if (!prefs().contains(ACCOUNT)) {
            prefs().edit().putString(ACCOUNT, "wechat" + UUID.randomUUID().toString().substring(0, 8)).apply();
        }
        return prefs().getString(ACCOUNT, "");
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        switch (intent.getIntExtra(EXTRA_COMMAND, 0)) {
            case COMMAND_SENDAUTH:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.errCode = BaseResp.ErrCode.ERR_OK;
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(auth);
                return true;
            case COMMAND_SENDMESSAGE:
                SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
                sent.errCode = BaseResp.ErrCode.ERR_OK;
                handler.onResp(sent);
                return true;
            default:
                return false;
        }
    }
}
