/*
 * One gift: its float price, name, image link and counting unit.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class Gift extends BaseModel {

	/**
	 * 软语数值价格
	 */
	public float oPoint;
	/**
	 * 礼物名称
	 */
	public String name;

	/**
	 * 礼物图片链接
	 */
	public String img;
	/**
	 * 礼物数量单位
	 */
	public String countUnit;
}
