/*
 * Plain data holder for one post's bar, author, last reply time, type flags, title and content,
 * plus its support and comment counts.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class LatestPost extends BaseModel {
	public long barId;
	public long lastReplyTime;
	public long uid;
	public long mainPostId;
	public int type;
	public int essenceType;//精华类型0 普通帖子 1 精华帖
	public int authorIn;
	public String title;
	public String content;
	public int supportCount;
	public int commentCount;
}
