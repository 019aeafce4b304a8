/*
 * Holds a bar name, a user's nick, head, uid and author id, a point flag, a post and its comment
 * models.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.TimelineModel;

import java.util.ArrayList;

public class ReplyPostModel extends TimelineModel {
	public String barname;
	public String nick;
	public String head;
	public long uid;
	public long authorId;
	public boolean ispoint;
	public Post post;
	public ArrayList<PostCommentsModel> postComments;
}
