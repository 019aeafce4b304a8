/*
 * Bundles a bookType code, the bookPushType flag, lists of MyBar and BookItem, and one BookIntro.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

/**
 * 主页加载的数据集合
 */
public class MainPageDataSet extends BaseModel {
	public int bookType;
	/**
	 * 0,不显示更新推送提醒。1,显示更多更新提醒。2,显示更新推送提醒
	 */
	public int bookPushType;
	public ArrayList<MyBar> bars;
	public ArrayList<BookItem> books;
	public BookIntro ad4Cover;
}
