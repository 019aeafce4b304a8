package com.calnelor.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps this device bound to the push server (PushPrefs.getServerUrl, spoken over http) and hands
 * what it sends on to the app's AbstractPushMessageReceiver as broadcasts: a "bind" receipt once
 * bound, then each message.
 */
public class PushClient {

	private volatile Thread worker;

	/**
	 * Binds and starts fetching messages, unless already running or push is switched off.
	 */
	public synchronized void start(Context context) {
		if (worker != null || !PushPrefs.isEnabled(context)) {
			return;
		}
		final Context app = context.getApplicationContext();
		worker = new Thread(new Runnable() {
			public void run() {
				work(app, Thread.currentThread());
			}
		}, "PushClient");
		worker.setDaemon(true);
		worker.start();
	}

	public synchronized void stop(Context context) {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	/**
	 * Binds again, e.g. after the user signed in.
	 */
	public void refresh(Context context) {
		stop(context);
		start(context);
	}

	private void work(Context context, Thread self) {
		String server = PushPrefs.getServerUrl(context).replaceFirst("^ws", "http");
		String query = "?appId=" + encode(PushPrefs.getAppId(context)) + "&pushId=" + encode(PushPrefs.getPushId(context));
		try {
			get(server + "/push/bind" + query);
			Intent bound = intent(context, "com.calnelor.push.AbstractPushMessageReceiver.RECEIVE");
			bound.putExtra("type", "bind");
			bound.putExtra("os", "android");
			bound.putExtra("appid", PushPrefs.getAppId(context));
			bound.putExtra("userId", PushPrefs.getPushId(context));
			context.sendBroadcast(bound);
			while (worker == self) {
				String message = get(server + "/push/poll" + query);
				// handed over by the server even if this worker was stopped meanwhile: not to be lost
				if (message.length() > 0) {
					Intent intent = intent(context, "com.calnelor.push.AbstractPushMessageReceiver.MESSAGE");
					intent.putExtra("message", message);
					context.sendBroadcast(intent);
				}
				Thread.sleep(5000);
			}
		} catch (Exception e) {
			// stopped, or the server is out of reach: PushServiceReceiver starts it again on the
			// next connectivity change
			if (PushPrefs.logEnabled) {
				e.printStackTrace();
			}
		} finally {
			synchronized (this) {
				if (worker == self) {
					worker = null;
				}
			}
		}
	}

	private static Intent intent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("channel", Uri.parse("OJIA_PUSH://" + PushPrefs.getAppId(context)).toString());
		return intent;
	}

	/**
	 * The "data" text of the server's answer, "" when there is none.
	 */
	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8")).optString("data");
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
