/*
 * Payment order request whose constructor reads the current user id from UserPreferences and
 * derives the trace id, out-trade number and nonce from it and the clock. Callers such as
 * RechargeFragment fill in the fees, product and notification fields.
 */
package com.calnelor.app.ojiasns.wallet.model;

import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.AppStore;

public class  OrderRequest extends BaseModel
{
    public String userId;
	public String userName;
	/**
	 * Fees are ints; RechargeFragment puts the entered amount here in hundredths.
	 */
	public int productFee; // 商品价格
	public int totalFee;
	public int discountFee;
	
	public String chId;
	public String prodId;
	public String prodName;
	public int transportFee;
	
	public String userIp;
	public String payMethod;	
	public String returnUrl;
	public String notifyUrl;	
	
	public String outTradeNo;
	public String userInfo;
	public String prodInfo;
	
	public String userContact;
	public String traceId;
	public String autoRedirect;
	
	public String definedParams;
	public String openId;
	public String notifyType;
	public String orderBody;
	
	public String nonceStr;

	public OrderRequest()
	{
		// For user id 42 at millis 1000, traceId becomes "42-1000" and outTradeNo
		// "android-42-1000".
		userId = String.valueOf(new UserPreferences(AppStore.application).id().get());
		traceId = userId + "-" + System.currentTimeMillis();
		outTradeNo = "android-" + traceId;
		// This reads the clock again, so nonceStr can differ from the time inside traceId.
		nonceStr = String.valueOf(System.currentTimeMillis());
	}
}
