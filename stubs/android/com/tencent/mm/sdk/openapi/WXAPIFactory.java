// Stand-in for the WeChat SDK (no registry serves it): answers as when WeChat is not installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** WeChat is not on this device: nothing is sent (a payment stays unpaid), no answer comes back. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean isWXAppInstalled() { return false; }
            public boolean isWXAppSupportAPI() { return false; }
            public boolean registerApp(String id) { return false; }
            public void unregisterApp() { }
            public boolean sendReq(BaseReq req) { return false; }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
    }
}
