/*
 * Holds a status, a result string and a callback id, and delivers them to the page by loading a
 * javascript: URL that calls the matching KLPlugin callback.
 */
package com.brilavia.android.base.webview;

import android.annotation.SuppressLint;

public class PluginResult {
	private KLWebView webView;
	private ResultStatus status;
	private String result;
	private int callbackId;
	
	public PluginResult(KLWebView view) {
		webView = view;
	}
	
	public void setStatus(ResultStatus status) {
		this.status = status;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setCallbackId(int id) {
		callbackId = id;
	}
	
	@SuppressLint("DefaultLocale")
	public void send() {
		if(status == null) {
			status = ResultStatus.SUCCES;
		}
		String pattern = "javascript:KLPlugin.%s[%d] && KLPlugin.%s[%d](%s); ";
		// E.g. success, id 3 and result "ok" in quotes give KLPlugin.succCallback[3] &&
		// KLPlugin.succCallback[3]("ok"), where the && skips the call when no callback is
		// registered; result is inserted raw, and a null result becomes null.
		String script = String.format(pattern, status.val, callbackId, status.val, callbackId, result);
		if(webView != null && !webView.isDestroyed()) {
			webView.loadUrl(script);
		}
	}
}
