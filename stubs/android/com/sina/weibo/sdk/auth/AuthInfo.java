// Stand-in for the Weibo SDK (no registry serves it): answers as when Weibo is not installed.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
