/*
 * One gift a contributor gave an author, with the count and the time it was sent.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class GiftRecord extends BaseModel {

	public GiftRecordUser contributor;

	public GiftRecordUser author;

	/**
	 * 赠送数量
	 */
	public int count;

	/**
	 * 赠送时间
	 */
	public long createTime;
}
