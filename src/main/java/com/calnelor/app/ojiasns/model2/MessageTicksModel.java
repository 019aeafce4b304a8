/*
 * Pairs a Post with a UserBase; these are listed in MessageMarkModel.ticks.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.UserBase;

public class MessageTicksModel extends BaseModel {
	public Post post;
	public UserBase user;
}
