/*
 * One listed comment: post and comment ids, text, writer nick and uid, publish time and a louzhu
 * flag.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class CommentsList extends BaseModel {

	public long postId;
	public String content;
	public long commentId;
	public String nick;
	public long uid;
	public long publishtime;
	public boolean louzhu;
	
	
}
