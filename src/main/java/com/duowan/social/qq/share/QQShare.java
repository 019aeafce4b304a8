/*
 * Shares a title, summary, link and image to mobile QQ through the Tencent instance made in the
 * constructor. share packs the inputs into a Bundle and passes it to doShare, which adds a flag
 * and starts the SDK share with a listener from createListener. Results come back two ways: the
 * SDK listener reports error, cancel or success to the inherited listener, and onActivityResult
 * passes the activity result to the SDK before reporting canceled results itself.
 */
package com.duowan.social.qq.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.social.ShareBase;
import com.duowan.social.ShareUtils;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ分享
 */
public class QQShare extends ShareBase {
	protected Tencent tencent;

	public QQShare(Activity activity) {
		super(activity);
		Log.d("Social", "QQ APP_KEY:" + WechatConfig.appKey);
		// Built from WechatConfig.appKey and the application context rather than the activity
		// passed in.
		tencent = Tencent.createInstance(WechatConfig.appKey, activity.getApplicationContext());
	}

	@Override
	public boolean isAvailable(Activity activity) {
		return Util.isMobileQQSupportShare(activity);// 检测移动设备是否支持分享到手机QQ
	}

	@Override
	public String getPlatformName(Context context) {
		return "QQ";
	}

	@Override
	public String getShareAppId() {
		return WechatConfig.redirectUri;
	}

	@Override
	public void share(Activity activity, String title, String targetText, String targetUrl, String targetImg) {
		Bundle bundle = new Bundle();
		// Only non-empty title, summary and link are added, so the SDK gets no key at all for a
		// missing one.
		bundle.putString("appName", getDisplayTitle(activity));//应用名称
		if (!TextUtils.isEmpty(title)) {
			bundle.putString("title", title);//标题
		}
		if (!TextUtils.isEmpty(targetText)) {
			bundle.putString("summary", targetText);//摘要
		}
		if (!TextUtils.isEmpty(targetUrl)) {
			bundle.putString("targetUrl", targetUrl);//点击消息后打开的地址
		}
		// An empty targetImg falls back to the app icon saved locally, and no image key is set if
		// saving returns null; a value starting with http, which also matches https, goes as a
		// network address; anything else goes as a local path.
		if (TextUtils.isEmpty(targetImg)) {
			String appIconUrl = ShareUtils.saveAppIcon(activity);
			if (appIconUrl != null) {
				bundle.putString("imageLocalUrl", appIconUrl);//本地图片路径
			}
		} else {
			if (targetImg.startsWith("http")) {
				bundle.putString("imageUrl", targetImg);//网络图片地址
			} else {
				bundle.putString("imageLocalUrl", targetImg);//本地图片路径
			}
		}
		bundle.putInt("req_type", 1);//分享内容的类型
		doShare(activity, bundle);
	}

	/**
	 * 处理分享之后的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
		Log.d("Social", String.format("Tencent onActivityResult requestCode: %d, resultCode: %d", requestCode,
				resultCode));
		// Only canceled results reach the listener here: request code 0 reports success and any
		// other request code reports cancel.
		if (resultCode == Activity.RESULT_CANCELED) {// 取消分享
			if (requestCode == 0) {
				if (listener != null) {
					listener.onSuccess();
				}
			} else {
				if (listener != null) {
					listener.onCancel();
				}
			}
		}
	}

	/**
	 * 如果用户鉴权后，完成分享，则回调该Listener
	 */
	protected IUiListener createListener(final Activity activity) {
		return new IUiListener() {

			@Override
			public void onError(UiError e) {
				if (listener != null) {
					listener.onError(e.errorMessage);
				}

			}

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}

			}

			@Override
			public void onComplete(Object o) {
				try {
					// The reply is parsed only as a JSON check: if parsing throws, the stack trace
					// is printed and the listener hears nothing, and handleResponse ignores the
					// parsed content.
					JSONObject jsonResponse = new JSONObject(o.toString());
					handleResponse(jsonResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			protected void handleResponse(JSONObject jsonResponse) {
				if (listener != null) {
					listener.onSuccess();
				}
			}
		};
	}

	protected void doShare(Activity activity, Bundle bundle) {
		// Set just before sending, so every share that goes through doShare carries this flag.
		bundle.putInt("cflag", 2);
		tencent.shareToQQ(activity, bundle, createListener(activity));
		Log.d("Social", "start Tencent");
	}
}
