/*
 * Pairs a UserBase with the int following flag.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.UserBase;

public class UserFollowing extends BaseModel {
	public int following;// 当前用户是否回关,0未回关， 1互相关注
	public UserBase user;
}
