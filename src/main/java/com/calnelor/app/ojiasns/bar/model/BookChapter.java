/*
 * A chapter text record mapped from snake_case JSON keys through fastjson annotations. content()
 * reformats the raw text for display and stores the result back into the content field.
 */
package com.calnelor.app.ojiasns.bar.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookChapter implements Serializable {

	public String author;
	@JSONField(name = "char_count")
	public long charCount;
	@JSONField(name = "book_name")
	public String bookName;

	@JSONField(name = "chapter_id")
	public long chapterId;

	@JSONField(name = "chapter_title")
	public String chapterTitle;

	@JSONField(name = "nextchapter_id")
	public long nextchapterId;

	@JSONField(name = "publish_date")
	public String publishDate;

	@JSONField(name = "modify_date")
	public String modifyDate;

	public String content;

	public String content() {
		return content("\n");
	}
	
	/**
	 * Null or empty content is returned unchanged. Otherwise the steps run in this order: strip
	 * tabs and both kinds of space, mark image tags, collapse newline runs into newLine, indent
	 * each line, then pad the quotes.
	 */
	public String content(String newLine) {
		if (!TextUtils.isEmpty(content)) {
			// 删除"\t"
			content = content.replaceAll("[\\t]", "");
			// 删除" "
			content = content.replaceAll(" ", "");
			// 删除全角空格
			content = content.replaceAll("　", "");
			// This pattern has no space between the attributes, so it only matches because spaces
			// were already stripped; the image attribute text becomes the marker -dzfy-.
			content = content.replaceAll("oujiatype=\"img\"src=\"", "-dzfy-");
			content = content.replaceAll("\"/oujia", "");
			// 正则把连续的回车符替换为一个换行符
			Pattern p = Pattern.compile("[\n]+");
			Matcher m = p.matcher(content);
			content = m.replaceAll(newLine);
			// 每行开头加两个全角空格
			content = content.replaceAll("(?m)^", "　　");
			
			// The three plain spaces around each curly quote are added after the stripping, so
			// they survive into the result.
			content = content.replaceAll("“", "   “");
			content = content.replaceAll("”", "”   ");
		}
		return content;
	}

}
