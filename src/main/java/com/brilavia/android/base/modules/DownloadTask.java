/*
 * Keeps one task per URL in a static map and runs each on a DownloadThread, turning the thread's
 * callbacks into package-limited broadcasts that carry the URL. The worker field doubles as the
 * running flag: start spawns a thread only when it is null, and completion, failure and stop clear
 * it so a later start downloads again into a freshly truncated file. Tasks are never removed from
 * the private map, so repeated starts of one URL return the same object.
 */
package com.brilavia.android.base.modules;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.StorageUtils;
import com.brilavia.android.base.utils.UrlUtils;

import java.io.File;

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

    /**
     * Keyed by the exact url string, so two spellings of one address get separate tasks.
     */
    private static HashMap<String, DownloadTask> TASKS = new HashMap<String, DownloadTask>();
	/**
	 * 工作状态
	 */
	public int status;
	
	DownloadThread worker;

	/**
	 * Downloads url into the download folder (external when mounted), keeping one task per url; a
	 * running task is left as it is. Progress, failure and completion go out as the ACTION_*
	 * broadcasts with the url ("path" on completion), limited to this app's package. status: 1
	 * running, 2 complete, 3 stopped, 4 failed.
	 */
	public static DownloadTask start(String url) {
		DownloadTask task = TASKS.get(url);
		if (task == null) {
			task = new DownloadTask();
			task.url = url;
			TASKS.put(url, task);
		}
		if (task.worker == null) {
			boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			File dir = new File(external ? EXTERNAL_DOWNLOAD_DIR : INTERNAL_DOWNLOAD_DIR);
			dir.mkdirs();
			task.status = 1;
			// The Listener is given this path itself and ignores the savePath argument of its
			// callbacks.
			String path = new File(dir, UrlUtils.getFileName(url)).getAbsolutePath();
			task.worker = new DownloadThread(url, path, task.new Listener(path));
			task.worker.start();
		}
		return task;
	}

	private class Listener implements DownloadListener {
		private final String path;

		Listener(String path) {
			this.path = path;
		}

		/**
		 * total is the server's content length (-1 when it sent none) and current the bytes
		 * written so far; both go into the update broadcast.
		 */
		public void onProgress(long total, long current, int bytes) {
			Intent intent = stateIntent(ACTION_UPDATE);
			intent.putExtra("total", total);
			intent.putExtra("current", current);
			AppStore.application.sendBroadcast(intent);
		}

		public void onError(Exception e, String savePath, String statusCode) {
			status = 4;
			// Clearing worker lets the next start for this url launch a fresh thread.
			worker = null;
			AppStore.application.sendBroadcast(stateIntent(ACTION_ERROR));
		}

		public void onComplete(String savePath) {
			status = 2;
			Intent intent = stateIntent(ACTION_COMPLETE);
			intent.putExtra("path", path);
			worker = null;
			AppStore.application.sendBroadcast(intent);
		}
	}

	private Intent stateIntent(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("url", url);
		intent.setPackage(AppStore.application.getPackageName());
		return intent;
	}

	
	/**
	 * The pause broadcast goes out only if a thread was running, while the notification is
	 * cancelled either way when showNotification is set. Cancellation is cooperative: the thread
	 * leaves at its next read without calling the listener.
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
		if (showNotification) { 
			((NotificationManager) AppStore.application.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
		}
	}

}
