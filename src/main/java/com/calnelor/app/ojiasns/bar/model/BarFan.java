/*
 * One bar fan: id, name, nobility rank and level within the bar.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class BarFan extends BaseModel {

	public long id;

	public String name;

	public int nobilityRank;

	public int barLv;
}
