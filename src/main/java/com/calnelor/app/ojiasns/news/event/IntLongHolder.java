/*
 * Holder that pairs an int id with a long time value.
 */
package com.calnelor.app.ojiasns.news.event;

public class IntLongHolder {
	public int id;

	public long time;

	public IntLongHolder(int id, long time) {
		this.id = id;
		this.time = time;
	}
}
