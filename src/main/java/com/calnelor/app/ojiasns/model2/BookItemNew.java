/*
 * Book record listed by StackData, with category ids, chapter count, cover URL, press and an
 * outside link.
 */
package com.calnelor.app.ojiasns.model2;

public class BookItemNew extends BaseModel{
	public String authorName;
	public String introduction;
	public String name;
	public int mcount;
	public long barId;
	public int categoryid;
	public long parentcategoryid;
	public int chaptercount;
	public String coverUrl;
	public String press;
	public String outsideUrl;
	/**
	 * Starts as an empty string rather than null until a value replaces it.
	 */
	public String magazineName="";
	public int finished;//连载状态：0：更新中，1有连载
}
