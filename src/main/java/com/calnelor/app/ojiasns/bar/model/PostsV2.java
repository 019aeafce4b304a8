/*
 * Holds a list of posts on top of the inherited timeline fields.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.TimelineModel;

import java.util.ArrayList;

public class PostsV2 extends TimelineModel {
	public ArrayList<Post> posts;
}
