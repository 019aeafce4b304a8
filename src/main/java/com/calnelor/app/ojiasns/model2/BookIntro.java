/*
 * Adds a uri, a picture, content, a tag name and a title to BaseModel's id and time.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 书籍简介
 */
public class BookIntro extends BaseModel {
	public String uri;
	public String pic;
	public String content;
	public String tagName;
	public String title;
}
