/*
 * Holds a user's VIP level, experience figures and list of nobilities, tagged as a fixed item
 * type.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.ItemType;
import com.calnelor.app.ojiasns.model2.NobilitySimple;

import java.util.ArrayList;

public class MyNobilities extends ItemType {
	public static final int TYPE = -998;
	public int vipLevel;
	public long vipExperience;
	public long currentVipExperience;
	public long nextVipExperience;
	public ArrayList<NobilitySimple> myNobilities;

	public MyNobilities() {
		// Sets the inherited type to TYPE, so each new instance carries the -998 marker.
		this.type = TYPE;
	}
}
