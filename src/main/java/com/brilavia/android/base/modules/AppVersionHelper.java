/*
 * Each construction fetches version information and caches the server's "data" object as a JSON
 * string in the "AppVersion" preferences, then posts a Stub on the default EventBus so subscribers
 * can reread it through getVersionData. release stops a download task and unregisters a broadcast
 * receiver if either is set, using the application context captured in the constructor.
 */
package com.brilavia.android.base.modules;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.android.volley.Request;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.flags.Stub;
import com.brilavia.android.base.http.callback.RequestBuilder;
import com.brilavia.android.base.http.callback.ResponseCallback;
import com.brilavia.android.base.utils.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class AppVersionHelper  {

	/**
	 * Asks the server for its newest version against the one running, stores the answer (its
	 * "haveNewVersion" is 1 when a newer one is out) where getVersionData reads it and posts Stub;
	 * tell shows the user whether a newer version exists.
	 */
	public AppVersionHelper(Context context, final boolean tell) {
		// The application context is kept rather than the one passed in, so the callback and
		// release never hold on to an activity.
		this.context = context.getApplicationContext();
		RequestBuilder request = new RequestBuilder(Request.Method.GET, ApiHost.getApiUrl() + "/app/version.do");
		request.addParam("ver", AppStore.getAppVersion());
		request.execute(new ResponseCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				// A response without a "data" object makes getJSONObject throw JSONException, so
				// nothing is stored, posted or shown.
				JSONObject data = new JSONObject(response).getJSONObject("data");
				AppVersionHelper.this.context.getSharedPreferences("AppVersion", 0).edit().putString("data", data.toString()).apply();
				EventBus.getDefault().post(new Stub());
				if (tell) {
					DialogHelper.showToast(data.optInt("haveNewVersion", 0) > 0 ? "有新版本" : "已是最新版本");
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	public static String getVersionData(Context context) {
		// Returns null for a null context and an empty string when no response has been cached
		// yet.
		return context == null ? null : context.getSharedPreferences("AppVersion", 0).getString("data", "");
	}

	DownloadTask downloadTask;
	
	public void release() {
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
