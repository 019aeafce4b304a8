/*
 * Feed entry: a main post, a second post, a list of HistoriesPost and an int type code.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

public class TrendsModel extends BaseModel {
	public MainPostModel mainPost;
	public MainPostModel trendsPost;// 动态时不为空
	public ArrayList<HistoriesPost> histories;
	/**
	 * 0帖子动态1文章
	 */
	public int type;
}
