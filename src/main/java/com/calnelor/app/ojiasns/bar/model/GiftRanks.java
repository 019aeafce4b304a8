/*
 * A page of GiftRank rows; getCount treats a null list as zero rows.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.PageModel;

import java.util.ArrayList;

public class GiftRanks extends PageModel {

	public ArrayList<GiftRank> users;

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}
}
