package com.brilavia.android.base.modules;

import android.content.BroadcastReceiver;
import android.content.Context;

public class AppVersionHelper  {

	public static String getVersionData(Context context) {
		// Null context gives null; an unset value gives an empty string.
		return context == null ? null : context.getSharedPreferences("AppVersion", 0).getString("data", "");
	}

	DownloadTask downloadTask;
	
	public void release() {
		// Fields are cleared after release, so a second call does nothing. Failures are only
		// printed.
		try {
			if (downloadTask != null) {
				downloadTask.stop();
				downloadTask = null;
			}
			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	BroadcastReceiver receiver;
	private Context context;

}
