/*
 * A page of GiftRecord entries; getCount reports 0 when records is null.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.PageModel;

import java.util.ArrayList;

public class GiftRecords extends PageModel{

	public ArrayList<GiftRecord> records;
	
	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}
}
