/*
 * Pairs a Post with a UserBase. TrendsModel holds it as mainPost and trendsPost.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.UserBase;

public class MainPostModel extends BaseModel {
	public Post post;
	public UserBase user;
}
