/*
 * Paged response that carries a list of BookV3 books.
 */
package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.PageModel;

import java.util.ArrayList;

/**
 * 组装了一系列书籍的bar列表
 * 
 */
public class BarBookV3 extends PageModel {

	public ArrayList<BookV3> books;

}
