/*
 * Order details held as strings; WXPayStarter stores the orderinfo it receives on PayManager.
 */
package com.calnelor.app.ojiasns.wallet.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class OrderInfo extends BaseModel
{
	public String businessOrderId;
	public String orderId;
	public String price;
	public String chId;
	public String desc;
	public String payMethod;
	public String title;
}
