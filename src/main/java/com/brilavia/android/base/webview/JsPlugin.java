/*
 * Bridges JavaScript calls from the web view to Java plugin methods. exec receives four strings
 * from the page and posts them to a handler on the main looper. That handler parses the arguments
 * as a JSON array and gets the target plugin from the web view. It then calls the named method by
 * reflection and sends any non-null return value back as a PluginResult tagged with the call's
 * callback id. Subclasses inherit context, activity, dialog and webView, and can override onCreate
 * as a setup hook.
 */
package com.brilavia.android.base.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsPlugin {
	
	protected Context context;
	protected Activity activity;//context是Activity时才有值
	protected DialogHelper dialog;//有了这个参数我们就可以在子类里面显示对话框了
	protected KLWebView webView;
	/**
	 * Static, so one value is shared by every plugin instance; each handled message overwrites it
	 * just before its result is sent.
	 */
	public static int callbackId = 0;
	
	/** 
	 * 构造函数
	 * @param kLwebView
	 * */
	public JsPlugin(KLWebView kLwebView) {
		if(kLwebView != null) {
			context = kLwebView.getContext();
			webView = kLwebView;
			if(context instanceof Activity) {
				activity = (Activity) context;
			}
			dialog = new DialogHelper(context);
		}
		// Also reached when kLwebView is null, in which case context becomes the application and
		// webView, activity and dialog stay null.
		if(context == null) {
			context = AppStore.application;
		}
		// Runs inside the superclass constructor, so a subclass override executes before that
		// subclass's own field initializers.
		onCreate(null);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		
	}
	
	/**
	 * JavaScript bridge methods run off the main thread, so the call is handed to the main-looper
	 * handler instead of being executed here.
	 */
	@JavascriptInterface
	public void exec(String scbid, String plugin, String method, String args) {
		Message msgMessage = new Message();
		msgMessage.obj = new String[] {scbid, plugin, method, args};
		handler.sendMessage(msgMessage);
	}
	
	Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public boolean handleMessage(Message msg) {
			String[] msgobj = (String[]) msg.obj;
			String scbid = msgobj[0];
			// A null id leaves the previous callbackId in place.
			if (scbid != null) {
				callbackId = Integer.parseInt(scbid);
			}		
			String plugin = msgobj[1];
			String method = msgobj[2];
			String args = msgobj[3];
			String[] sarg = null;
			Class[] types;
			// Every element becomes a String argument through optString, so target methods must
			// take only String parameters, one per element; e.g. args [1,"a"] looks up
			// method(String, String) and passes "1" and "a". A null args looks up a no-argument
			// method and invokes it with a null array, which reflection accepts for zero
			// parameters.
			if (args != null) {
				
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(args);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				int len = jsonArray.length();
				sarg = new String[len];
				types = new Class[len];
				for (int i = 0; i < len; i++) {
					types[i] = String.class;
					sarg[i] = jsonArray.optString(i);
				}
			} else {
				types = new Class[0];
			}

			try {			
				JsPlugin plug = webView.getPlugin(plugin);
				Method meth = plug.getClass().getMethod(method, types);
				Logger.logVerbose("KLPlugin", "exec " + plugin + "." + method + "(" + args + ")");
				Object ret = meth.invoke(plug, (Object[]) sarg);
				// A null return, including from void methods, sends nothing; a PluginResult is
				// sent as returned, and any other value is wrapped as a success.
				if (ret != null) {
					PluginResult pr;
					if (ret instanceof PluginResult)
						pr = (PluginResult) ret;
					else {
						pr = new PluginResult(webView);
						pr.setStatus(ResultStatus.SUCCES);
						// Strings are JSON-quoted so they reach JavaScript as string literals,
						// e.g. ab"c becomes "ab\"c"; other values are sent as their toString text,
						// so numbers or JSON objects arrive as JavaScript literals.
						if (ret instanceof String) {
							String retStr = ret.toString();
							String jsStr = JSONObject.quote(retStr);
							pr.setResult(jsStr);
						} else {
							pr.setResult(ret.toString());
						}
					}
					if (pr != null) {
						// Replaces any id the plugin set with the one received for this call.
						pr.setCallbackId(callbackId);
						pr.send();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logErrorWithTag("KLPlugin", "exec Exception. " + plugin + "." + method + "(" + args + ").");
			}
			return false;
		}
	});
}
