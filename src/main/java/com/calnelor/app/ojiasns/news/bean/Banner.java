/*
 * Serializable banner model: image address, click type and target, a sort number, a creator and an
 * int state value.
 */
package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.io.Serializable;

/**
 * 头部广告
 * 
 */
public class Banner extends BaseModel implements Serializable {
	// 大图地址
	public String imgUrl;

	// 点击后的跳转类型
	public String clickType;

	// 点击后跳转地址
	public String clickTarget;

	public int sortNum;

	public String createBy;

	public int bState;

}
