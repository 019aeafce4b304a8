/*
 * Plain data holder for one bar: book and author ids, names, cover, introductions, activity, post
 * and fan counts, state and view flag.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class OjiaBar extends BaseModel {
	public long bookId;
	public long authorId;
	public String name;
	public String cover;
	public String authorName;
	public String bookName;
	public String introduction;
	public String bookIntroduction;
	public String activityNum;
	public long postCount;
	public long state;
	public long fansCount;
	public long viewFlag;
}
