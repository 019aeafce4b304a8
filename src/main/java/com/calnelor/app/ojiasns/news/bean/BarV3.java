/*
 * Data-only bar model with naming, cover, book and author ids, post, reply and fan counts, open
 * time, last chapter data, an attention flag and an intro.
 */
package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.BaseModel;

/**
 * bar(吧、帮派)基本属性
 * 
 */
public class BarV3 extends BaseModel {
	public String name;
	public String penName;
	public String cover;
	public int hot;
	public int recommend;
	public int bookId;
	public int uid;
	public int authorId;
	public String authorPic;
	public String activityNum;
	public int state;
	public int postCount;
	public int replyCount;
	public long openTime;
	public int fansCount;

	public int lastChapterId;

	public int sortNum;

	public String lastChapterIdArray;

	// 是否已关注
	public int isAttention;

	// 帮派简介
	public String intro;
}
