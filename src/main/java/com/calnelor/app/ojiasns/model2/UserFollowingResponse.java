/*
 * Paged response that holds the UserFollowing entries for one page.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

public class UserFollowingResponse extends PageModel {

	public ArrayList<UserFollowing> list;

}
