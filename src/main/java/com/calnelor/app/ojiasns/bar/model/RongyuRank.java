/*
 * One ranking entry: a score, a ranking position and the user.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class RongyuRank extends BaseModel {
	public long score;
	public long ranking;
	public UserBase user;
}
