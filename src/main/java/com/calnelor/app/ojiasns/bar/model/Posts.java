/*
 * A page of posts whose count comes from the posts list.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.PageModel;

import java.util.ArrayList;

public class Posts extends PageModel {
	public ArrayList<Post> posts;

	@Override
	public int getCount() {
		// A null list counts as 0 rather than failing.
		return posts == null ? 0 : posts.size();
	}
}
