/*
 * One home page cover entry: the bar's header image and name, the book's name, introduction and
 * id, the author id and the bar's update state.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class BarCover extends BaseModel {

	/**
	 * √吧头图url
	 */
	public String authorPic;
	/**
	 * √吧名
	 */
	public String name;
	/**
	 * √作品名
	 */
	public String bookName;
	/**
	 * √作品介绍
	 */
	public String bookIntroduction;
	/**
	 * √作品id
	 */
	public long bookId;
	/**
	 * √作者id
	 */
	public long authorId;
	/**
	 * √吧更新状态
	 */
	public int state;

}
