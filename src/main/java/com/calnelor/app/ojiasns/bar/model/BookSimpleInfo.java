/*
 * A book's id, name and cover link, with a chapter list that starts empty, not null.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class BookSimpleInfo extends BaseModel {

	public long bookId;
	public String name;
	public String bookCoverUrl;

	public ArrayList<Chapter> bookChapterList = new ArrayList<Chapter>();

}
