/*
 * Marker object with no fields; it carries no data beyond its type.
 */
package com.calnelor.app.ojiasns.news.event;

public class EmptyHolder {
	public EmptyHolder() {
	}
}
