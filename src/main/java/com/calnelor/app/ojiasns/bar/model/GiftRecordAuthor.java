/*
 * One gift an author received: when it came, which user sent it, how many in what unit, and the
 * gift's id, name and image.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class GiftRecordAuthor extends BaseModel{
	
	/**
	 * 礼物赠送时间
	 */
	public long createTime;	
	/**
	 * 礼物赠送者信息
	 */
	public UserBase user;
	/**
	 * 礼物数量单位
	 */
	public String countUnit;
	/**
	 * 礼物赠送数量
	 */
	public int count;
	/**
	 * 礼物图片链接
	 */
	public String giftImgUrl;
	/**
	 * 礼物id
	 */
	public long giftId;
	/**
	 * 礼物名称
	 */
	public String giftName;
}
