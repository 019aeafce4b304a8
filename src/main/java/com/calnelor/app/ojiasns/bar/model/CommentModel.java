/*
 * One comment or reply: content, time in milliseconds, bar id, parent post id, post id, and the
 * writer's nick and user id.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class CommentModel extends BaseModel {

	/**
	 * 评论的内容
	 */
	public String content;
	
	
	/**
	 * 评论的时间（毫秒数）long
	 */
	public long createTime;
	
	/**
	 * 评论所属吧的id long
	 */
	public long barId;
	
	
	/**
	 * 此条为楼主或该条评论的回复所属父评论id long
	 */
	public long mainPostId;
	
	
	public long postId;

	
	/**
	 *评论或回复的用户名
	 */
	public String nick;
	/**
	 *评论或回复的用户id
	 */
	public long userId;

}
