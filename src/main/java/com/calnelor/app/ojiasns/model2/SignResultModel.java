/*
 * Outcome of a sign-in: the type code plus series count, user, bar, month, day and signNum.
 */
package com.calnelor.app.ojiasns.model2;

public class SignResultModel extends BaseModel {
	/**
	 * 0签到成功，第一次签到 1补签卡补签成功 -1补签卡余额不足 -2之前已签到,不可以补
	 */
	public int type;
	public int signSeriesCount;
	public long userId;
	public long barId;
	public long month;
	public long day;
	public int signNum;
}
