/*
 * Base for paged models: a hasmore flag plus a timeline string.
 */
package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.BaseModel;

/**
 * 有时间戳的数据
 * 
 */
public class TimelineModelV3 extends BaseModel {
	// 扩展信息
	public boolean hasmore;
	public String timeline;
}
