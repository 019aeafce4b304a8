/*
 * Broadcasts the STOP action with the stored app id, which PushServiceReceiver matches and turns
 * into a stop command for PushService. With disable true, it first stores enabled=false, so later
 * start triggers are ignored.
 */
package com.calnelor.push;

import android.content.Context;
import android.content.Intent;

public class PushStopper {
	public static void stopPush(Context context) {
		stopPushAndDisable(context, false);
	}

	public static void stopPushAndDisable(Context context, boolean disable) {
		if (disable) {
			PushPrefs.setEnabled(context, false);
		}
		Intent intent = new Intent("com.calnelor.push.PushServiceReceiver.STOP");
		// The receiver drops the broadcast unless this id equals its stored app id.
		intent.putExtra("appId", PushPrefs.getAppId(context));
		context.sendBroadcast(intent);
	}
}
