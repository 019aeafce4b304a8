/*
 * Plain message with a type code, text and a model2 User, separate from the ORMLite chat Message
 * entity.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 消息
 * 
 */
public class Message extends BaseModel {
	/**
	 * 0 内容，1时间
	 */
	public int type;
	public String text;
	public User user;
}
