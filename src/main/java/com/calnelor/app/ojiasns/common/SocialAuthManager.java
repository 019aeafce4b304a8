/*
 * One instance per screen: the constructor registers the WeChat API and creates the QQ instance,
 * and login starts the chosen platform's flow. QQ and Weibo call back into fetchUserInfo directly,
 * while WeChat's answer comes back later through another activity. The screen must forward
 * onActivityResult here so the QQ and Weibo SDKs can finish. fetchUserInfo does its network calls
 * on a new thread and answers the listener on the UI thread. ssoHandler is the only state shared
 * between calls.
 */
package com.calnelor.app.ojiasns.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnelor.app.ojiasns.common.widget.SocialShareDialog;
import com.duowan.social.HttpUtil;
import com.duowan.social.ShareBase;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party sign-in (platform 1 WeChat, 2 QQ, 3 Weibo) and the share dialog. A sign-in answers
 * its listener with what AccountHelper sends on: social_type, thirdUid, unionId, access_token,
 * name and portrait. WeChat answers through wxapi.WXEntryActivity, whose code comes back to
 * fetchUserInfo.
 */
public class SocialAuthManager {

    /**
     * Exactly one of these is called per sign-in that reaches fetchUserInfo, always on the UI
     * thread.
     */
    public interface AuthListener {
        void onSuccess(Bundle bundle);

        void onFailure(Exception e);

        void onCancel();
    }

    private final IWXAPI wxApi;
    private final Tencent tencent;
    /**
     * Set only by a Weibo login and kept so onActivityResult can hand results back; null until
     * then.
     */
    private SsoHandler ssoHandler;

    public SocialAuthManager(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, ShareBase.WechatConfig.appKey, true);
        wxApi.registerApp(ShareBase.WechatConfig.appKey);
        tencent = Tencent.createInstance(ShareBase.QqConfig.appKey, context.getApplicationContext());
    }

    /** Whether the platform's app is on this device. */
    public boolean isPlatformAvailable(Context context, int type) {
        // Any type other than 1, 2 or 3 gives false.
        switch (type) {
            case 1:
                return wxApi.isWXAppInstalled();
            case 2:
                return Util.isMobileQQSupportShare(context);
            case 3:
                // Builds a new Weibo API object on every check.
                return WeiboShareSDK.createWeiboAPI(context, ShareBase.WeiboConfig.appKey).isWeiboAppInstalled();
        }
        return false;
    }

    public void login(final Activity activity, int type, final AuthListener listener) {
        // For WeChat the listener is not used here; the answer arrives later and is passed to
        // fetchUserInfo. A type other than 1 to 3 does nothing, and the listener is never called.
        if (type == 1) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WXEntryActivity takes only an answer whose state ends with this package's name.
            req.state = "login_" + activity.getPackageName();
            wxApi.sendReq(req);
        } else if (type == 2) {
            tencent.login(activity, "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // optString gives "" for a missing openid or token rather than failing.
                    JSONObject json = (JSONObject) response;
                    Bundle data = new Bundle();
                    data.putString("uid", json.optString("openid"));
                    data.putString("access_token", json.optString("access_token"));
                    fetchUserInfo(activity, 2, data, listener);
                }

                @Override
                public void onError(UiError error) {
                    listener.onFailure(new Exception(error.errorMessage));
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        } else if (type == 3) {
            // A new handler on each Weibo login replaces the last one, so only the latest login's
            // result is handed back.
            ssoHandler = new SsoHandler(activity, new AuthInfo(activity, ShareBase.WeiboConfig.appKey,
                    ShareBase.WeiboConfig.redirectUri, ShareBase.WeiboConfig.scope));
            ssoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle values) {
                    // values goes on unchanged; fetchUserInfo reads its "uid" and "access_token".
                    fetchUserInfo(activity, 3, values, listener);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    listener.onFailure(e);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    /**
     * Reads the user's name and portrait from the platform (off the main thread) and answers the
     * listener on the main thread. data holds WeChat's "code", or the "uid" and "access_token" of
     * QQ and Weibo.
     */
    public void fetchUserInfo(final Activity activity, final int type, final Bundle data, final AuthListener listener) {
        // A new thread per call, with no way to cancel it; it keeps the activity and listener
        // until it ends.
        new Thread() {
            @Override
            public void run() {
                Bundle result = new Bundle();
                Exception error = null;
                try {
                    // Null for WeChat, whose data holds only "code"; both are replaced from the
                    // token answer below.
                    String uid = data.getString("uid");
                    String token = data.getString("access_token");
                    JSONObject user;
                    if (type == 1) {
                        // Without a code, the answer becomes a failure whose message is "ex",
                        // which may itself be null.
                        if (data.getString("code") == null) {
                            throw new Exception(data.getString("ex"));
                        }
                        // Trades the one-time code for openid and access_token; getString throws
                        // on a missing field, which ends as a failure.
                        JSONObject auth = get("https://api.weixin.qq.com/sns/oauth2/access_token",
                                "appid", ShareBase.WechatConfig.appKey, "secret", ShareBase.WechatConfig.appSecret,
                                "code", data.getString("code"), "grant_type", "authorization_code");
                        uid = auth.getString("openid");
                        token = auth.getString("access_token");
                        user = get("https://api.weixin.qq.com/sns/userinfo", "access_token", token, "openid", uid);
                        result.putString("name", user.optString("nickname"));
                        result.putString("portrait", user.optString("headimgurl"));
                        // Only WeChat fills unionId; QQ and Weibo answers have no such key.
                        result.putString("unionId", user.optString("unionid"));
                    } else if (type == 2) {
                        user = get("https://graph.qq.com/user/get_user_info", "access_token", token,
                                "oauth_consumer_key", ShareBase.QqConfig.appKey, "openid", uid);
                        result.putString("name", user.optString("nickname"));
                        result.putString("portrait", user.optString("figureurl_qq_2"));
                    } else {
                        user = get("https://api.weibo.com/2/users/show.json", "access_token", token, "uid", uid);
                        result.putString("name", user.optString("screen_name"));
                        result.putString("portrait", user.optString("avatar_large"));
                    }
                    // Stored as text, for example "2" for QQ.
                    result.putString("social_type", String.valueOf(type));
                    result.putString("thirdUid", uid);
                    result.putString("access_token", token);
                } catch (Exception e) {
                    error = e;
                }
                final Exception failure = error;
                final Bundle answer = result;
                // Posted to the UI thread so the listener can touch views; success and failure are
                // mutually exclusive.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess(answer);
                        } else {
                            listener.onFailure(failure);
                        }
                    }
                });
            }
        }.start();
    }

    /** Hands a platform's sign-in result (QQ, Weibo) back to its SDK. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to QQ's SDK; Weibo's gets it only after a Weibo login has set
        // ssoHandler.
        tencent.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void showShareDialog(Activity activity, View.OnClickListener listener) {
        // The dialog gets this manager along with the caller's click listener.
        new SocialShareDialog(activity, this, listener).show();
    }

    /** A platform API's JSON answer to a GET; an "errcode" or "error" in it fails. */
    private static JSONObject get(String url, String... params) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Reads params as key, value pairs; an odd last one is dropped, so ("a", "1", "b") sends
        // only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // A null body from HttpUtil is treated as a network failure.
        String body = HttpUtil.request(url, map);
        if (body == null) {
            throw new Exception("network error");
        }
        // A body that is not JSON throws here and becomes a failure.
        JSONObject json = new JSONObject(body);
        // A body with either key fails with the whole body as its message, so the caller sees the
        // platform's own error text.
        if (json.has("errcode") || json.has("error")) {
            throw new Exception(body);
        }
        return json;
    }
}
