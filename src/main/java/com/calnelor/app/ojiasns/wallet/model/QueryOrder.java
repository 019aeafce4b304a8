/*
 * Order query result with payment status strings, identifiers, payment method, total fee and an
 * int state.
 */
package com.calnelor.app.ojiasns.wallet.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class QueryOrder extends BaseModel
{
	/**
	 * Named values for state; no constant is defined for 2.
	 */
	public static final int ORDER_STATE_WAITING_PAY = 0;
	public static final int ORDER_STATE_WAITING = 1;
	public static final int ORDER_STATE_PAY = 3;
	public static final int ORDER_STATE_GOODED = 4;

	public long expireTime;
	public String payStatus;
	public String platformTradeStatus;

	public String chId;
	public String appid;
	public String outTradeNo;
	public String orderId;
	public String orderNo;
	public String payMethod;
	public int state; // 订单状态
	public int totalFee;

	public String userId;
}
