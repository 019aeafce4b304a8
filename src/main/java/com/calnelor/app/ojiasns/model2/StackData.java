/*
 * Page of BookItemNew entries, with paging fields from PageModel.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

/**
 * 分类书集合
 * 
 */
public class StackData extends PageModel {
	public ArrayList<BookItemNew> books;
}
