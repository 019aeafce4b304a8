/*
 * Carries an author's user id, display name, avatar link, received flower total and introduction
 * as plain public fields.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class Author extends BaseModel {

	/**
	 * 作者用户id
	 */
	public long uid;
	/**
	 * 作者中文名
	 */
	public String name;
	/**
	 * 作者头像
	 */
	public String headUrl;
	/**
	 * 作者收到鲜花数
	 */
	public long flowerCount;
	/**
	 * 作者简介
	 */
	public String introduction;
	
}
