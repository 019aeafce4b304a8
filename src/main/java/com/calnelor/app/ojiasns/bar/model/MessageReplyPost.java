/*
 * Pairs a Post with the UserBase record that goes with it.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class MessageReplyPost extends BaseModel {
	public UserBase user;
	public Post post;
}
