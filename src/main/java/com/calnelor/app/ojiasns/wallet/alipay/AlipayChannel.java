/*
 * Sends the order request and starts the Alipay SDK flow from its response.
 */
package com.calnelor.app.ojiasns.wallet.alipay;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.wallet.PayHelper;
import com.calnelor.app.ojiasns.wallet.PayManager;
import com.calnelor.app.ojiasns.wallet.channel.PayChannel;

public class AlipayChannel implements PayChannel {
    @Override
    public void launch(final Context context, final ApiRequest data) {
        // On success, the returned order info is stored on the PayManager for this context, which
        // needs that manager's request set, and the platform url goes to AlipayTask as the payment
        // string. Any exception in these steps, or a network failure, posts a payment failure with
        // method 2.
        data.execute(new BaseJsonListener<AlipayNewOrderRet>() {
            @Override
            public void onResult(int statusCode, AlipayNewOrderRet result) {
                try {
                    PayManager.getInstance(context).setOrderInfo(result.orderInfo);
                    AlipayTask task = new AlipayTask((Activity) context);
                    task.prepare(result.platformData.url);
                } catch (Throwable e) {
                    e.printStackTrace();
                    PayHelper.postFailed(2);
                }
            }

            @Override
            public void onFailure(int errorCode, VolleyError error) {
                PayHelper.postFailed(2);
            }
        });
    }
}
