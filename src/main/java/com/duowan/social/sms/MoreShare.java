/*
 * Shares the text and link through the system chooser. It reports itself as always available and
 * gives no share target id. The chooser's title is the platform name, and the answer is tied to a
 * fixed request code.
 */
package com.duowan.social.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duowan.social.ShareBase;

/**
 * "More": shares the text through the system chooser; the answer comes back to
 * ShareBase.onActivityResult under request code 41101.
 */
public class MoreShare extends ShareBase {

	public MoreShare(Activity activity) {
		super(activity);
	}

	@Override
	public boolean isAvailable(Activity activity) {
		return true;
	}

	@Override
	public String getPlatformName(Context context) {
		return "更多";
	}

	@Override
	public String getShareAppId() {
		return null;
	}

	@Override
	public void share(Activity activity, String title, String targetText, String targetUrl, String targetImg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// A null text or url becomes empty, so with both null the text extra is a single space.
		// For example, text "Read" and url null give "Read ".
		intent.putExtra(Intent.EXTRA_TEXT, (targetText == null ? "" : targetText) + " " + (targetUrl == null ? "" : targetUrl));
		activity.startActivityForResult(Intent.createChooser(intent, getPlatformName(activity)), 41101);
	}
}
