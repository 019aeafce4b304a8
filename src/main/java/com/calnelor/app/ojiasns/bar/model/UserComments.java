/*
 * Holds one user comment: its post and comment ids, author uid, publish time, head, nick, owner
 * flag and text.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class UserComments extends BaseModel{
	/**
	 * 所属帖子ID
	 */
	public long postId;
	/**
	 * 评论ID
	 */
	public long commentId;
	public long uid;
	/**
	 * 评论发布时间
	 */
	public long publishtime;
	/**
	 * 头像
	 */
	public String head;
	
	public String nick;
	/**
	 * 是否是楼主
	 */
	public boolean louzhu;
	public String content;
	
}
