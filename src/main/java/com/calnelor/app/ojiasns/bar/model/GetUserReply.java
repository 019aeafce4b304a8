/*
 * A page of a user's replies; getCount reports 0 when replies is null.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.PageModel;

import java.util.ArrayList;

public class GetUserReply extends PageModel {

	public ArrayList<UserReply> replies;

	@Override
	public int getCount() {
		return replies == null ? 0 : replies.size();
	}
}
