// Stand-in for the WeChat SDK: the sign-in request and WeChat's answer (a one-time code).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** One-time code the app trades for an access token. */
        public String code;
        /** The request's state, handed back unchanged. */
        public String state;
    }
}
