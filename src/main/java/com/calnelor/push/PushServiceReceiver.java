/*
 * Turns system broadcasts and this package's own broadcasts into start or stop commands for
 * PushService. A connectivity change starts push whenever it is enabled, without an app id check.
 * Every other action needs an "appId" extra equal to the stored app id. Among those, boot
 * completed, the START action and package replaced start push; any other action, such as the STOP
 * broadcast from PushStopper, stops it.
 */
package com.calnelor.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

@SuppressLint("NewApi")
public class PushServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == intent)
			return;
		
		String action = intent.getAction();
		Log.i("Push", "PushServiceReceiver: " + action);
		if (TextUtils.isEmpty(action))
			return;

		if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			this.startPushIfEnabled(context);
		} else {
			String appId;
			try {
				appId = intent.getStringExtra("appId");
				// A missing extra makes appId null, so equals throws; the catch then drops the
				// broadcast.
				if (!appId.equals(PushPrefs.getAppId(context)))
					return;
			} catch (Exception e) {
				return;
			}
			// This is reached only after the equality check passes, so it returns only when the
			// stored app id is also empty.
			if (TextUtils.isEmpty(appId))
				return;

			if (PushPrefs.logEnabled) {
				Log.i("Push", appId + ": " + action);
			}

			if (!android.content.Intent.ACTION_BOOT_COMPLETED.equals(action)
					&& !android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
					&& !"com.calnelor.push.PushServiceReceiver.START".equals(action)
					&& !Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				// Stopping does not check the enabled preference, unlike starting.
				this.stopPush(context);
			} else {
				this.startPushIfEnabled(context);
			}
		}
	}

	protected void startPushIfEnabled(Context context) {
		boolean enabled = PushPrefs.isEnabled(context);

		if (PushPrefs.logEnabled) {
			Log.i("Push", PushPrefs.getAppId(context) + ": " + enabled);
		}

		if (enabled) {
			// When push is disabled nothing is sent, so a service that is already running keeps
			// running.
			this.sendStartIntent(context);
		}

	}

	protected void stopPush(Context context) {
		this.sendStopIntent(context);
	}

	protected void sendStartIntent(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction("com.calnelor.push.PushService.start");
		context.startService(intent);
	}

	protected void sendStopIntent(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction("com.calnelor.push.PushService.stop");
		// The stop request goes through startService as well; PushService.onStartCommand
		// recognises this action and shuts down.
		context.startService(intent);
	}

}
