package com.brilavia.android.base.modules;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.StorageUtils;

import java.util.HashMap;

public class DownloadTask {

    public static final String ACTION_UPDATE = DownloadTask.class.getName() + ".onUpdate";
    public static final String ACTION_PAUSE = DownloadTask.class.getName() + ".onPause";
    public static final String ACTION_ERROR = DownloadTask.class.getName() + ".onError";
    public static final String ACTION_COMPLETE = DownloadTask.class.getName() + ".onComplete";

	public String url;
	public boolean showNotification;
	public int notificationId;

    private static final String INTERNAL_DOWNLOAD_DIR = StorageUtils.getInternalRoot() + "/Download/";
    private static final String EXTERNAL_DOWNLOAD_DIR = StorageUtils.getExternalRoot() + "/Download/";

    private static HashMap<String, DownloadTask> TASKS = new HashMap<String, DownloadTask>();
	/**
	 * 工作状态
	 */
	public int status;
	
	DownloadThread worker;

	
	/**
	 * Sets status to 3 and asks the worker to stop at its next chunk. ACTION_PAUSE, carrying the
	 * url and limited to this app's package, is sent only when a worker was running.
	 */
	public void stop() {
		status = 3;
		if (worker != null) {
			worker.cancel();
			worker = null;
			final Intent stateIntent = new Intent(ACTION_PAUSE);
			stateIntent.putExtra("url", url);
            stateIntent.setPackage(AppStore.application.getPackageName());
			AppStore.application.sendBroadcast(stateIntent);
		}
		cancelNotification();
	}

	private void cancelNotification() {
		// Only a task with showNotification set cancels its notification, by the same
		// notificationId.
		if (showNotification) { 
			((NotificationManager) AppStore.application.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
		}
	}

}
