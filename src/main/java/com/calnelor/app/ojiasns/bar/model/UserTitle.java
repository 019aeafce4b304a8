/*
 * Holds the level number and name of one user title.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class UserTitle extends BaseModel {
	public int level;
	public String name;
}
