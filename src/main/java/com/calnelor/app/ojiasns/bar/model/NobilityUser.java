/*
 * Holds the head image string and nick for one nobility user.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class NobilityUser extends BaseModel {
	public String head;
	public String nick;
}
