/*
 * Response model for one user's profile: the base user data, following and follow counts, fans
 * count, a signature, and the user's bar fan records.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.BarFan;
import com.calnelor.app.ojiasns.bar.model.UserBase;

import java.util.ArrayList;

/**
 * 用户相应值
 * 
 */
public class UserResponse extends BaseModel {

	//基础用户数据
	public UserBase user;

	public int following;

	public int followCount;

	public int fansCount;

	public String userSign;

	public ArrayList<BarFan> barFans;
}
