/*
 * A page of supporting users whose count is the list size.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.PageModel;

import java.util.ArrayList;

public class SupportUserList extends PageModel {
	public ArrayList<UserBase> list;

	@Override
	public int getCount() {
		// A null list counts as 0 rather than failing.
		return list == null ? 0 : list.size();
	}
}
