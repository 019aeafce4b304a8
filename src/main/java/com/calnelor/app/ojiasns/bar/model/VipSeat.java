/*
 * A Post with an added VIP seat id that keeps every Post field.
 */
package com.calnelor.app.ojiasns.bar.model;

public class VipSeat extends Post {
	public long vipSeatId;
}
