/*
 * Maps each status to the KLPlugin callback table name that PluginResult calls.
 */
package com.brilavia.android.base.webview;

public enum ResultStatus {
	SUCCES("succCallback"),
	ERROR("errorCallback");
	
	public String val;
	private ResultStatus(String v) {
		val = v;
	}
}
