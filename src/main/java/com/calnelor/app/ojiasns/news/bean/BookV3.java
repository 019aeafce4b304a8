/*
 * Data-only book model: category ids and name, title and pen name, a finished value, chapter
 * count, a linked bar id, intro, cover and an outside URL.
 */
package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class BookV3 extends BaseModel {

	public long parentcategoryid;
	public int categoryid;
	public String categoryname;
	public String name;
	public String penname;
	public int finished;
	public String authorName;
	public String press;
	public long chaptercount;
	public String mcount;
	public long barId;
	public String introduction;
	public String coverUrl;
	public String magazineName;
	public String outsideUrl;
}
