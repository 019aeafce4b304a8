/*
 * Holds a list of user comment entries on top of the inherited timeline fields.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.TimelineModel;

import java.util.ArrayList;

public class ReplyCommentsModel extends TimelineModel{
	/**
	 * 评论列表
	 */
	public ArrayList<UserComments> usercomments;
}
