// Stand-in for the Weibo SDK (no registry serves it): answers as when Weibo is not installed.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class WeiboShareSDK {
    /** Weibo is not on this device: nothing is sent and no response comes back. */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean isWeiboAppInstalled() { return false; }
            public boolean isWeiboAppSupportAPI() { return false; }
            public boolean registerApp() { return false; }
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) { return false; }
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) { return false; }
        };
    }
}
