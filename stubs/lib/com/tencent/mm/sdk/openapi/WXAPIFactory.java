// Stand-in for the WeChat SDK: makes the app's handle on the stand-in WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXApp(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored in this stub; the SDK uses it to decide whether to verify the
        // WeChat app's signature.
        return new StandInWXApp(context, appId);
    }
}
