/*
 * Builds a WeChat SDK PayReq from the platform data of a new-order response and sends it,
 * returning whether the SDK accepted the request. All seven request fields are copied straight
 * from WXPlatformData.
 */
package com.calnelor.app.ojiasns.wallet.wechat;

import android.content.Context;

import com.brilavia.android.base.AppStore;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayLauncher
{
	public boolean pay(Context context, WXNewOrderRet ret)
	{
		IWXAPI api = WXAPIFactory.createWXAPI(AppStore.application, null);
		// The app id is registered with the API before sendReq is called.
		api.registerApp(ret.platformData.appid);
		
		PayReq req = new PayReq();
		req.appId = ret.platformData.appid;
		req.partnerId = ret.platformData.partnerid;
		req.prepayId = ret.platformData.prepayid;
		req.packageValue = ret.platformData.packageValue;
		req.nonceStr = ret.platformData.noncestr;
		req.timeStamp = ret.platformData.timestamp;
		req.sign = ret.platformData.sign;

		// True only means WeChat accepted the request, not that the payment succeeded;
		// WXPayStarter reports false as a failure.
		return api.sendReq(req);
	}
}
