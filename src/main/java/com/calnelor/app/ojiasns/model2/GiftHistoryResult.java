/*
 * One page of GiftHistoryInfo records, together with its Page paging data.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

public class GiftHistoryResult extends BaseModel {
	public Page page;
	public ArrayList<GiftHistoryInfo> records;
}
