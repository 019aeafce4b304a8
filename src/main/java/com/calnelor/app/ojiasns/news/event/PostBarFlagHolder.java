/*
 * Holder that pairs a PostBar with a boolean flag, both set at construction.
 */
package com.calnelor.app.ojiasns.news.event;

import com.calnelor.app.ojiasns.news.bean.PostBar;

public class PostBarFlagHolder {

	public PostBar postBar;

	public boolean flag;

	public PostBarFlagHolder(PostBar postBar, boolean flag) {
		this.postBar = postBar;
		this.flag = flag;
	}
}
