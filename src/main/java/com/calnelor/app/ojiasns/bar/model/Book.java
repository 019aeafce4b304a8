/*
 * One book of an author: bar and author ids, name, pen name, a 0/1 finished flag, cover, flower
 * count, introduction and an outside link.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class Book extends BaseModel {

	public long barId;
	public String name;
	public String penName;
	/**
	 * 作者id
	 */
	public long authorId;
	/**
	 * 是否已完结 0：未完结，1：已完结
	 */
	public int finished;
	/**
	 * 作品封面url
	 */
	public String coverUrl;
	/**
	 * 鲜花数
	 */
	public long flowerCount;
	/**
	 * 作品介绍
	 */
	public String introduction;
	/**
	 * 外链
	 */
	public String outsideUrl;

}
