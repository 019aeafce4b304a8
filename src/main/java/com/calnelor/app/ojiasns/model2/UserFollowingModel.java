/*
 * Page of Users entries, with paging fields from PageModel.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

/**
 * 关注的人集合
 */
public class UserFollowingModel extends PageModel {
	public ArrayList<Users> users;
}
