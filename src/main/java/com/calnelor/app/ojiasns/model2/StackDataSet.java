/*
 * Page of BookItem entries, together with a list of BookIntro ads.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

/**
 * 分类书集合
 * 
 */
public class StackDataSet extends PageModel {
	public ArrayList<BookItem> books;
	public ArrayList<BookIntro> ads;
}
