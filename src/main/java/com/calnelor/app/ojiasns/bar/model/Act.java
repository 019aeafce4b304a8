/*
 * Holds an activity icon, the page a click on it opens, and that page's title.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class Act extends BaseModel {

	/**
	 * 活动图标
	 */
	public String act_icon;
	
	/**
	 * 点击图标跳转页面
	 */
	public String act_url;
	
	/**
	 * 网页标题
	 */
	public String act_name;
	
}
