/*
 * Holds a head, nick and uid, two flags, a post and a list of CommentsList entries.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class PostCommentsModel extends BaseModel {
	public String head;
	public String nick;
	public long uid;
	public boolean floor;
	public Post post;
	public boolean ispoint;
	public ArrayList<CommentsList> list;
}
