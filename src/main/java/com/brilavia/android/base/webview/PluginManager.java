/*
 * Creates plugins on first request by class name for one web view and keeps them in a map. It
 * forwards activity lifecycle calls to every plugin created so far by looking up a public method
 * of the same name through reflection. onDestroy dispatches its event, empties the map and sets it
 * to null.
 */
package com.brilavia.android.base.webview;

import android.os.Bundle;

import com.brilavia.android.base.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PluginManager {
	private HashMap<String, JsPlugin> plugins = new HashMap<String, JsPlugin>();
	public KLWebView webView;
	public PluginManager(KLWebView view) {
		webView = view;
	}
	/**
	 * plugin is a fully qualified class name whose class needs a public constructor taking a
	 * KLWebView; on any failure null is returned and nothing is cached, so the next call tries
	 * again.
	 */
	public JsPlugin getPlugin(String plugin) {
		JsPlugin jsPlugin = plugins.get(plugin);	
		if(jsPlugin == null) {
			try {
				Logger.logDebugWithTag("KLPlugin", "init plugin:" + plugin);
				Class<?> cls = Class.forName(plugin);
				jsPlugin = (JsPlugin) cls.getConstructor(KLWebView.class).newInstance(webView);
				plugins.put(plugin, jsPlugin);
				
			} catch (Exception e) {
				e.printStackTrace();			
			}
		} 
		return jsPlugin;
	}
	
	private void dispatchEvent(String evt) {
		Class<?>[] argsClass = {};
		dispatchEventWithArgs(evt, argsClass);
	}
	
	/**
	 * A plugin without a matching public method throws NoSuchMethodException, which is printed,
	 * and the loop moves on to the next plugin.
	 */
	private void dispatchEventWithArgs(String evt, Class<?>[] argsClass, Object... args) {
		Logger.logDebugWithTag("KLPlugin", evt + ", len:" + args.length);
		if (plugins != null) {
			Iterator<Map.Entry<String, JsPlugin>> iter = plugins.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				JsPlugin plugin = (JsPlugin) entry.getValue();
				try {
					java.lang.reflect.Method m = plugin.getClass().getMethod(evt, argsClass);
					m.invoke(plugin, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * JsPlugin declares onCreate(Bundle), so every plugin answers this; its constructor already
	 * called onCreate(null), so a plugin's onCreate can run twice.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Class<?>[] argsClass = { Bundle.class };
		Object[] args = {savedInstanceState};
		dispatchEventWithArgs("onCreate", argsClass, args);
	}
	
	public void onStart() {
		dispatchEvent("onStart");
	}
	
	public void onPause() {
		dispatchEvent("onPause");
	}
	
	public void onResume() {
		dispatchEvent("onResume");
	}
	
	public void onStop() {
		dispatchEvent("onStop");
	}
	
	public void onDestroy() {
		// After this, the lifecycle dispatches do nothing because plugins is null.
		if(plugins !=null) {
			dispatchEvent("onDestroy");
			plugins.clear();
			plugins = null;
		}
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Class<?>[] argsClass = { Bundle.class };
		Object[] args = { savedInstanceState };
		dispatchEventWithArgs("onSaveInstanceState", argsClass, args);
	}
	
}
