/*
 * Shares to QQ Zone by reusing the Tencent instance and result listener from QQShare, but sends
 * its own bundle through shareToQzone instead of doShare.
 */
package com.duowan.social.qq.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.social.ShareUtils;

import java.util.ArrayList;

/**
 * QQ空间分享
 */
public class QZoneShare extends QQShare {
	public QZoneShare(Activity activity) {
		super(activity);
	}

	@Override
	public String getPlatformName(Context context) {
		return "QQ空间";
	}

	@Override
	public String getShareAppId() {
		return WechatConfig.scope;
	}

	@Override
	public void share(Activity activity, String title, String targetText, String targetUrl, String targetImg) {
		final Bundle params = new Bundle();
		// Unlike QQShare, every field is put even when empty or null.
		params.putString("title", title);
		params.putString("summary", targetText);
		params.putString("targetUrl", targetUrl);
		params.putString("appName", getDisplayTitle(activity));
		ArrayList<String> imageUrls = new ArrayList<String>();
		// The image key holds a list with one entry, either targetImg as given or the saved icon
		// path, or no entry when the icon could not be saved.
		if (TextUtils.isEmpty(targetImg)) {
			String appIconUrl = ShareUtils.saveAppIcon(activity);
			if (appIconUrl != null) {
				imageUrls.add(appIconUrl);
			}
		} else {
			imageUrls.add(targetImg);
		}
		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("req_type", 1);
		tencent.shareToQzone(activity, params, createListener(activity));
		Log.d("Social", "open");
	}
}
