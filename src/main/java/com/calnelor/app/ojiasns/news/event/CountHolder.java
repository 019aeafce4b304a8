/*
 * Holder that wraps one int id, set through the constructor.
 */
package com.calnelor.app.ojiasns.news.event;

public class CountHolder {

	public int id;

	public CountHolder(int id) {
		this.id = id;
	}

}
