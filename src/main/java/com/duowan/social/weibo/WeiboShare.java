/*
 * Shares to Sina Weibo through its SDK, authorizing first when no valid stored token exists. share
 * reads the token from WeiboTokenStore; without a valid session it starts SSO authorization and
 * returns, and a successful authorization stores the token and calls the RetryListener so the
 * caller can start the share again. With a valid token it registers the app, optionally shortens
 * the link through ShortUrlAPI, and sendMessage builds and sends a text-and-image message. The
 * host must forward onActivityResult during authorization and pass responses to handleResponse
 * with an activity implementing IWeiboHandler.Response.
 */
package com.duowan.social.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.duowan.social.SocialActivity;
import com.duowan.social.ShareBase;
import com.duowan.social.ShareUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.ShortUrlAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShare extends ShareBase {
    private IWeiboShareAPI weiboApi;
    private SsoHandler ssoHandler;
    private Oauth2AccessToken accessToken;
    /**
     * Receives onRetry after a successful authorization; separate from the inherited listener,
     * which gets success, cancel and error.
     */
    private SocialActivity.RetryListener shareCallback;

    public WeiboShare(Activity context, SocialActivity.RetryListener callback) {
        super(context);
        Log.d("Social", "WB APP_KEY:" + WeiboConfig.appKey);
        weiboApi = WeiboShareSDK.createWeiboAPI(context, WeiboConfig.appKey);
        shareCallback = callback;
    }

    @Override
    public String getPlatformName(Context context) {
        return "新浪微博";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the SSO handler only once share has started an authorization, and request
        // code 765 is never forwarded. ssoHandler is cleared only after a successful authorization
        // with a non-null shareCallback.
        if (ssoHandler != null && requestCode != 765) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleResponse(Activity context, Intent intent) {
        // The cast throws ClassCastException unless the activity implements
        // IWeiboHandler.Response.
        weiboApi.handleWeiboResponse(intent, (IWeiboHandler.Response) context);
    }

    @Override
    public boolean isAvailable(final Activity activity) {
        // Requires both the Weibo client and its share API support; the activity argument is
        // unused.
        return weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI();
    }

    @Override
    public String getShareAppId() {
        return WeiboConfig.sharePage;
    }

    @Override
    public void share(final Activity activity, final String title, final String text, final String url,
            final String imagePath) {

        // 检查现有的Token
        accessToken = WeiboTokenStore.readAccessToken(activity);
        Log.e("Social", "mAccessToken.isSessionValid(): " + accessToken.isSessionValid());
        // Each call re-reads the stored token, replacing any held from an earlier call. An invalid
        // or expired session takes the authorization path, and nothing is shared on this call even
        // when authorization succeeds.
        if (!accessToken.isSessionValid()) {
            Log.d("Social", "WB share:" + WeiboConfig.appKey + " " + WeiboConfig.redirectUri + " "
                    + WeiboConfig.scope);
            AuthInfo authInfo = new AuthInfo(activity, WeiboConfig.appKey, WeiboConfig.redirectUri, WeiboConfig.scope);
            ssoHandler = new SsoHandler(activity, authInfo);
            ssoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException exception) {
                    if (listener != null) {
                        listener.onError(exception.getMessage());
                    }
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // 从 Bundle 中解析 Token
                    accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                    Log.e("Social", "Sina uid: " + accessToken.getUid() + ", sessionValid: "
                            + accessToken.isSessionValid());
                    // Only a valid token is persisted; the retry callback then drives a second
                    // share call, which finds the stored token.
                    if (accessToken.isSessionValid()) {
                        WeiboTokenStore.writeAccessToken(activity, accessToken);
                        Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
                        if (shareCallback != null) {
                            shareCallback.onRetry();
                            ssoHandler = null;
                        }
                    } else {
                        // Without a valid session the error message stays empty unless the bundle
                        // carries a non-empty "code" value.
                        String code = bundle.getString("code");
                        String message = "";
                        if (!TextUtils.isEmpty(code)) {
                            message += "\nObtained the code: " + code;
                        }
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        if (listener != null) {
                            listener.onError(message);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            return;
        }
        // A failed registration reaches the listener as a cancel, not an error.
        if (!weiboApi.registerApp()) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }

        // With no URL the message is sent at once with an empty link; otherwise the link is
        // shortened first and the message is sent from the request callback.
        if (TextUtils.isEmpty(url)) {
            sendMessage(activity, title, text, "", imagePath);
        } else {
            new ShortUrlAPI(activity, WeiboConfig.appKey, accessToken).shorten(new String[] { url },
                    new RequestListener() {
                        @Override
                        public void onComplete(String response) {
                            // Starts from the original URL and takes url_short from each entry
                            // whose result is true, so with several such entries the last one
                            // wins.
                            String shortUrl = url;
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (!obj.isNull("urls")) {
                                    JSONArray arr = obj.getJSONArray("urls");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject urlItem = arr.getJSONObject(i);
                                        if (!urlItem.isNull("result") && urlItem.getBoolean("result")) {
                                            shortUrl = urlItem.getString("url_short");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed response is reported as an error, yet the message is
                                // still sent below with whatever shortUrl holds.
                                if (listener != null) {
                                    listener.onError(e.getMessage());
                                }
                                e.printStackTrace();
                            }
                            sendMessage(activity, title, text, shortUrl, imagePath);
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            // A shortening failure is not reported; the share goes ahead with the
                            // long URL.
                            sendMessage(activity, title, text, url, imagePath);
                        }
                    });

        }
    }

    private void sendMessage(final Activity activity, String title, String text, String url,
            final String imagePath) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // With no image path the app icon is attached as a bitmap, and the message carries no
        // image if that icon is unavailable; otherwise the SDK is given the path.
        if (TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = ShareUtils.getAppIcon(activity);
            if (bitmap != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bitmap);
                weiboMessage.imageObject = imageObject;
            }
        } else {
            final ImageObject imageObject = new ImageObject();
            imageObject.imagePath = imagePath;
            weiboMessage.imageObject = imageObject;
        }
        String sourceTag = WeiboConfig.sourceTag;
        // The trailing tag names the configured sourceTag, or else the title from getDisplayTitle.
        String appName = TextUtils.isEmpty(sourceTag) ? getDisplayTitle(activity) : sourceTag;
        String tag = String.format(" 分享自@%s", appName);

        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        // Layout is title, text, "... ", link, tag, so an empty url still leaves the "... "
        // separator. With a 10-char title, 100-char text, 19-char url and the 8-char tag "
        // 分享自@App", msg is 10+100+4+19+8 = 141 characters.
        String msg = title + text + "... " + url + tag;
        // Weibo posts are limited to 140 characters: shorten the text to fit
        if (msg.length() > 140) {
            try {
                // Trimming keeps the title and cuts only the text. In the example, the
                // excess is 9, so 91 text chars remain and the result is 140 chars. When the text
                // is too short to absorb the excess, the over-length message is sent unchanged.
                int excess = msg.length() - 140;
                int textLen = text.length() - excess;
                if (textLen > 0) {
                    msg = title + text.substring(0, textLen) + "... " + url + tag;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("Social", "sina content: " + msg);
        Log.e("Social", "sina url: " + url);
        Log.e("Social", "sina image: " + imagePath);
        TextObject textObject = new TextObject();
        // actionUrl carries the same link as the message text, the short one when shortening
        // succeeded.
        textObject.actionUrl = url;
        textObject.text = msg;
        // The title is also set here, separately from the text.
        textObject.title = title;
        weiboMessage.textObject = textObject;

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboApi.sendRequest(activity, request);
    }
}
