/*
 * Header data for a bar's index page: name, bar and book covers, author id and pen name, fan and
 * post counts, the viewer's title, and a chapter list that starts empty rather than null.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class BarIndexInfo extends BaseModel {

	private static final long serialVersionUID = -677174455769431513L;

	/**
	 * 吧名
	 */
	public String name;

	public String cover;

	public String bookCover;

	/**
	 * 作者id
	 */
	public long authorId;

	/**
	 * 粉丝数
	 */
	public int fansCount;

	public String authorPenName;
	public String userBarTitle;
	public BarUserTitle userTitle;
	public int postCount;

	public ArrayList<Chapter> bookChapterList = new ArrayList<Chapter>();

}
