/*
 * Holder that wraps one int value set at construction.
 */
package com.calnelor.app.ojiasns.news.event;

public class IntHolder {
	public int value;

	public IntHolder(int value) {
		this.value = value;
	}
}
