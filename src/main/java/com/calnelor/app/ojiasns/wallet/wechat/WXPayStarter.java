/*
 * WeChat pay channel: runs the given API request, stores the returned order info on PayManager and
 * launches WeChat payment through WXPayLauncher. A network error, any exception during handling,
 * or a launch that WeChat rejects each report a failure through PayHelper.postFailed(1).
 */
package com.calnelor.app.ojiasns.wallet.wechat;

import android.content.Context;

import com.android.volley.VolleyError;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.wallet.PayHelper;
import com.calnelor.app.ojiasns.wallet.PayManager;
import com.calnelor.app.ojiasns.wallet.channel.PayChannel;

public class WXPayStarter implements PayChannel
{

	@Override
	public void launch(final Context context, ApiRequest request) {
		request.execute(new BaseJsonListener<WXNewOrderRet>() {
			@Override
			public void onResult(int code, WXNewOrderRet ret) {
				// Catching Throwable also covers a null ret or platformData, so a malformed
				// response becomes a failure post instead of a crash.
				try {
					PayManager.getInstance(context).setOrderInfo(ret.orderinfo);
					if (!new WXPayLauncher().pay(context, ret)) {
						PayHelper.postFailed(1);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					PayHelper.postFailed(1);
				}
			}

			@Override
			public void onError(VolleyError error) {
				PayHelper.postFailed(1);
			}
		});
	}
}
