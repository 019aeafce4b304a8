/*
 * Gives static access to the private "OJIA_PUSH" SharedPreferences file, which holds the push id,
 * app id, server URL and enabled flag. The getters return null, or false, for a null context, but
 * setEnabled has no such guard.
 */
package com.calnelor.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs {
	public static boolean logEnabled = true;

	public static String getPushId(Context context) {
		if (null == context)
			return null;
		SharedPreferences prefs = context.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE);
		// The default argument is evaluated before the lookup, so the device UUID is computed on
		// every call even when "push_id" is stored.
		return prefs.getString("push_id", DeviceInfo.getDeviceUuid(context));
	}

	public static String getAppId(Context context) {
		if (null == context)
			return null;
		SharedPreferences prefs = context.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE);
		return prefs.getString("appId", null);
	}

	public static String getServerUrl(Context context) {
		if (null == context)
			return null;
		SharedPreferences prefs = context.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE);
		return prefs.getString("server", "ws://push.example");
	}

	public static boolean isEnabled(Context context) {
		if (null == context)
			return false;
		SharedPreferences prefs = context.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE);
		// Defaults to true, so push counts as enabled until setEnabled(false) has been stored.
		return prefs.getBoolean("enable", true);
	}

	public static void setEnabled(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE);
		// commit writes synchronously; its boolean result is not checked.
		prefs.edit().putBoolean("enable", enable).commit();
	}
}
