/*
 * Timeline-paged response that carries a list of UserBase records.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.UserBase;

import java.util.ArrayList;

public class UserShieldResponse extends TimelineModel{
	public ArrayList<UserBase> users;
}
