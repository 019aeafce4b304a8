/*
 * Timeline model for a bar page: the bar, the sigin flag, user info, a title and the list of
 * content types.
 */
package com.calnelor.app.ojiasns.news.bean;

import java.util.ArrayList;

/**
 * 论坛(bar)的属性
 * 
 */
public class PostBar extends TimelineModelV3 {
	// 贴吧基本内容
	public BarV3 bar;

	public boolean sigin;

	// 用户信息
	public UserTokenV3 info;

	// 用户称号
	public TitleV3 title;

	// 所有类型
	public ArrayList<BarContentType> bs;
}
