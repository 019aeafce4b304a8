/*
 * Holds the new post id and VIP seat id alongside the inherited state fields.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.StateModel;

public class SendPostResponse extends StateModel {
	public long postId;
	public long postVIPSeatId;
}
