/*
 * Detail view of one book: id and read count, names, cover, publisher and magazine, share link,
 * introduction, category, finished and shelf flags, chapter counts, and its Bar.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class BookDetail extends BaseModel {

	public long bookId;
	public long readCount;
	public String name;
	public String authorName;
	public String coverUrl;
	public String press;
	public String magazineName;
	public String shareUrl;
	public String introduction;
	public String category;
	public int finished;
	public int isInShelf;
	public int chapterCount;
	public int mcount;

	public Bar bar;

}
