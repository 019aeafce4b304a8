package com.calnelor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPushMessageReceiver extends BroadcastReceiver {
	/**
	 * Uses PushClient's simple name, so this receiver's log lines share a tag with PushClient.
	 */
	private String tag = PushClient.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == intent)
			return;
		String action = intent.getAction();
		if (TextUtils.isEmpty(action))
			return;
		String channel = intent.getStringExtra("channel");
		if (TextUtils.isEmpty(channel))
			return;

		if (PushPrefs.logEnabled) {
			Log.w(tag, "onReceive: " + channel + " - " + action);
		}

		String appId = PushPrefs.getAppId(context);
		String channelId = Uri.parse("OJIA_PUSH://" + appId).toString();
		if (!channel.equals(channelId))
			return;

		if (action.equals("com.calnelor.push.AbstractPushMessageReceiver.MESSAGE")) {
			// 处理消息
			String message = intent.getStringExtra("message");
			if (TextUtils.isEmpty(message))
				return;
			message = message.trim();
			// Only text wrapped in braces is parsed; any other non-empty message is ignored
			// without a callback.
			if (message.startsWith("{") && message.endsWith("}")) {
				try {
					JSONObject json = new JSONObject(message);
					// The payload must look like {"code":"message","msgList":[...]}; any other
					// code value yields no callbacks.
					if (json.has("code") && json.getString("code").equals("message") && json.has("msgList")) {
						JSONArray array = json.getJSONArray("msgList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (PushPrefs.logEnabled) {
								Log.w(tag, "onMessage: " + (obj != null ? obj.toString() : ""));
							}
							// optString returns an empty string for a missing "content" or
							// "custom" key, so subclasses receive "" rather than null.
							onMessage(context, obj.optString("content"), obj.optString("custom"));
						}
					}
				} catch (JSONException e) {
					// A JSONException raised partway through the array stops the loop, but entries
					// before it have already been delivered.
					e.printStackTrace();
				}
			}
		} else if (action.equals("com.calnelor.push.AbstractPushMessageReceiver.RECEIVE")) {
			String type = intent.getStringExtra("type");
			if (TextUtils.isEmpty(type))
				return;
			String os = intent.getStringExtra("os");
			String userId = intent.getStringExtra("userId");
			String appIdData = intent.getStringExtra("appid");
			if (type.equals("bind")) {
				// Bind and unbind are always reported with status 0, and the data and extra
				// arguments are always null.
				onBind(context, 0, os, appIdData, userId, null, null);
			} else if (type.equals("unbind")) {
				onUnbind(context, 0, os, appIdData, userId, null);
			}
		} else if (action.equals("com.calnelor.push.AbstractPushMessageReceiver.CLICK")) {
			String title = intent.getStringExtra("com.calnelor.push.AbstractPushMessageReceiver.TITLE");
			String content = intent.getStringExtra("com.calnelor.push.AbstractPushMessageReceiver.CONTENT");
			String custom = intent.getStringExtra("com.calnelor.push.AbstractPushMessageReceiver.CUSTOM_CONTENT");
			// Any missing extra is passed on as null; this branch has no emptiness checks.
			onNotificationClicked(context, title, content, custom);
		}
	}

	public abstract void onUnbind(Context context, int status, String os, String appId, String userId, String extra);

	public abstract void onBind(Context context, int status, String os, String appId, String userId, String data, String extra);

	public abstract void onMessage(Context context, String content, String custom);

	public abstract void onNotificationClicked(Context context, String title, String content, String custom);
}
