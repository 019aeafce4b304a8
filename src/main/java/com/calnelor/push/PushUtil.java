package com.calnelor.push;

import android.content.Context;

public class PushUtil {

	/**
	 * True while push is switched off for this app.
	 */
	public static boolean isSilent(Context context) {
		return !PushPrefs.isEnabled(context);
	}
}
