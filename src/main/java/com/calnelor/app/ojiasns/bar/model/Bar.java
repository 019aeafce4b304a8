/*
 * Describes one bar: its id, name, the owning author's pen name and ids, intro, header image, fan
 * count, a 0/1 follow flag and total post count.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class Bar extends BaseModel {

	/**
	 * 吧id
	 */
	public long barId;

	/**
	 * 吧名
	 */
	public String name;
	/**
	 * 作者笔名
	 */
	public String penName;
	/**
	 * 作者id
	 */
	public long authorId;
	/**
	 * 作者用户id
	 */
	public long uid;
	/**
	 * 吧简介
	 */
	public String intro;
	/**
	 * 吧头图url
	 */
	public String cover;

	/**
	 * 吧粉丝数量
	 */
	public int fansCount;
	/**
	 * 已关注做高为1，否则为0
	 */
	public int isFollow;
	/**
	 * 建吧以来的总帖数
	 */
	public int postCount;
}
