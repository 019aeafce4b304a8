/*
 * Opens the device's SMS composer with the share text filled in, and posts a ShareCompleteEvent on
 * the event bus whenever an activity result comes back.
 */
package com.duowan.social.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.duowan.social.ShareBase;
import com.duowan.social.ShareCompleteEvent;

import de.greenrobot.event.EventBus;

/**
 * IM(短信)分享
 */
public class SmsShare extends ShareBase {

	public SmsShare(Activity activity) {
		super(activity);

	}

	@Override
	public boolean isAvailable(Activity activity) {
		return true;
	}

	@Override
	public String getPlatformName(Context context) {
		return "短信";
	}

	@Override
	public String getShareAppId() {
		return null;
	}

	@Override
	public void share(Activity activity, String title, String targetText,
			String targetUrl, String targetImg) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		// The parts are joined with no separator, so title A, text B and link C give the body ABC.
		intent.putExtra("sms_body", title + targetText + targetUrl);
		intent.putExtra("forwarded_message", true);
		intent.putExtra("exit_on_sent", true);
		// The result code is never checked: onActivityResult below posts completion for any result
		// that reaches it.
		activity.startActivityForResult(intent, 41101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// EventBus center
        EventBus.getDefault().post(new ShareCompleteEvent());
	}
}
