/*
 * Holder that pairs an int id with a text string, both set at construction.
 */
package com.calnelor.app.ojiasns.news.event;

public class IdTextHolder {
	public int id;
	public String text;

	public IdTextHolder(int id, String text) {
		this.id = id;
		this.text = text;
	}

}
