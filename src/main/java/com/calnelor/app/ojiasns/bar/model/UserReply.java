/*
 * Groups a bar, a main post and a list of reply posts.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class UserReply extends BaseModel {
	public Bar bar;
	public Post mainPost;
	public ArrayList<Post> replyPost;
}
