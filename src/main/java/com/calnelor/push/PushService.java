/*
 * Runs a Service that owns a single PushClient, created lazily through the overridable
 * createPushManager. The client is started in onCreate, on every start command except the stop
 * action, and on each connectivity change or screen-on broadcast. The stop action stops the
 * client, drops the reference and stops the service. Because onStartCommand returns START_STICKY,
 * a system restart delivers a null intent, which is treated as a start.
 */
package com.calnelor.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class PushService extends Service {
	private PushClient pushManager;
	/**
	 * This receiver creates the client if it is missing and then calls start, so start can run
	 * many times while a client already exists.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (PushService.this.pushManager == null) {
				PushService.this.pushManager = PushService.this.createPushManager();
			}
			PushService.this.pushManager.start(PushService.this.getApplicationContext());
		}
	};
	
	protected PushClient createPushManager() {
		return new PushClient();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.intent.action.SCREEN_ON");
		// Registered at runtime, because screen-on broadcasts reach only receivers registered this
		// way. The registration lasts until onDestroy.
		this.registerReceiver(this.connectionReceiver, filter);
		if (this.pushManager == null) {
			this.pushManager = this.createPushManager();
		}
		this.pushManager.start(this.getApplicationContext());
	}

	public void onDestroy() {
		super.onDestroy();
		if (this.connectionReceiver != null) {
			this.unregisterReceiver(this.connectionReceiver);
		}
	}

	@SuppressLint({ "NewApi" })
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.calnelor.push.PushService.stop")) {
				if (this.pushManager != null) {
					this.pushManager.stop(this.getApplicationContext());
				}

				// Clearing the reference makes the next start command build a fresh client instead
				// of restarting the stopped one.
				this.pushManager = null;
				this.stopSelf();
			} else {
				if (this.pushManager == null) {
					this.pushManager = this.createPushManager();
				}

				this.pushManager.start(this.getApplicationContext());
			}
		} else {
			if (this.pushManager == null) {
				this.pushManager = this.createPushManager();
			}

			this.pushManager.start(this.getApplicationContext());
		}

		return START_STICKY;
	}
}
