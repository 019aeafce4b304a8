/*
 * Pairs a Post with a UserBase record in one model.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class PostModel extends BaseModel {
	public Post post;
	public UserBase user;
}
