/*
 * New-order response: order info plus the WeChat data that WXPayLauncher turns into a PayReq.
 */
package com.calnelor.app.ojiasns.wallet.wechat;

import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.wallet.model.OrderInfo;

public class WXNewOrderRet extends BaseModel
{
	public OrderInfo orderinfo;
	public WXPlatformData platformData;
}
