/*
 * Pairs a reply post with a main post in one model.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class MessageRepliesModel extends BaseModel {
	public MessageReplyPost replyPost;
	public Post mainPost;
}
