/*
 * Builds and sends the payment API requests and turns payment outcomes into EventBus events.
 * createOrder and payOrder build a POST ApiRequest, pick a PayChannel from the request's chId ("1"
 * Alipay, "2" WeChat) and hand the request to it, and the channel sends it. The post methods
 * publish either an IntPair, which PayManager reads as a raw channel result, or a WalletRecord
 * whose type marks the state: -1 error, 0 processing, 1 paid. Every request casts the Context to
 * Activity for its progress dialog, so callers must pass an Activity or get a ClassCastException.
 */
package com.calnelor.app.ojiasns.wallet;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.wallet.alipay.AlipayChannel;
import com.calnelor.app.ojiasns.wallet.channel.PayChannel;
import com.calnelor.app.ojiasns.wallet.model.IntPair;
import com.calnelor.app.ojiasns.wallet.model.OrderInfo;
import com.calnelor.app.ojiasns.wallet.model.OrderRequest;
import com.calnelor.app.ojiasns.wallet.model.WalletRecord;
import com.calnelor.app.ojiasns.wallet.wechat.WXPayStarter;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.Logger;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class PayHelper {

    public static void createOrder(Context context, OrderRequest request) {
        ApiRequest req = new ApiRequest(Request.Method.POST, ApiHost.getApiUrl() + "/order/create.do");
        req.setShouldCache(false);
        req.enableDialog((Activity) context, true);

        try {
            // Every declared field of the request becomes a parameter named after the field. Null
            // values and empty strings are left out, while other values, including zero numbers,
            // are sent as they are.
            Class cls = request.getClass();
            for (Field f : cls.getDeclaredFields()) {
                Object v = f.get(request);
                if (v != null) {
                    if (v instanceof String) {
                        if (!TextUtils.isEmpty((String) v)) {
                            req.addParam(f.getName(), v);
                        }
                    } else {
                        req.addParam(f.getName(), v);
                    }
                }
            }
            // The signature is the query string of the parameters added so far, so it must come
            // after the field loop. Any exception while reading fields or signing returns before a
            // channel is picked, so nothing is sent.
            req.addParam("sign", req.buildQueryString());
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        PayChannel channel = null;

        // For any chId other than "1" or "2" no channel is created and the built request is never
        // passed on.
        if ("2".equals(request.chId)) {
            channel = new WXPayStarter();
        } else if ("1".equals(request.chId)) {
            channel = new AlipayChannel();
        }

        if (channel != null) {
            channel.launch(context, req);
        }
    }

    public static void queryOrderState(Context context, OrderInfo resp, BaseJsonListener callback) {
        // Uses getBaseUrl, unlike createOrder which uses getApiUrl; the callback receives the
        // server's answer for the order's businessOrderId.
        ApiRequest req = new ApiRequest(Request.Method.POST, ApiHost.getBaseUrl() + "/order/getState");
        req.setShouldCache(false);
        req.enableDialog((Activity) context, true);
        req.addParam("orderId", resp.businessOrderId);
        req.execute(callback);
    }

    public static void payOrder(Context context, OrderRequest request) {
        ApiRequest req;
        // chId must not be null here, since equals is called on it. "1" selects the Alipay
        // endpoint and every other value the WeChat one, but only "1" and "2" launch a channel
        // below.
        if (request.chId.equals("1")) { // alipay
            req = new ApiRequest(Request.Method.POST, ApiHost.getBaseUrl() + "/order/pay-zfb");
        } else {
            req = new ApiRequest(Request.Method.POST, ApiHost.getBaseUrl() + "/order/pay-wx");
        }

        req.setShouldCache(false);
        req.enableDialog((Activity) context, true);

        // Only the order id is sent; no signature is added on this path.
        req.addParam("orderId", request.id);

        PayChannel channel = null;

        if ("2".equals(request.chId)) {
            channel = new WXPayStarter();
        } else if ("1".equals(request.chId)) {
            channel = new AlipayChannel();
        }

        if (channel != null) {
            channel.launch(context, req);
        }
    }

    /**
     * first = 0 marks success. PayManager.onEventMainThread treats any nonzero first as a channel
     * failure, and second carries the method code.
     */
    public static void postSuccess(int method) {
        IntPair e = new IntPair();
        e.second = method;
        e.first = 0;
        EventBus.getDefault().post(e);

        Logger.log("paySuccess: %d, %d", e.second, e.first);
    }

    /**
     * The failure, network-error and cancel posts each reduce to postError with a fixed title.
     */
    public static void postFailed(int method) {
        postError("支付失败");
    }

    public static void postNetworkError(int method) {
        postError("网络异常，支付失败");
    }

    public static void postCancelled(int method) {
        postError("已取消支付");
    }

    public static void postProcessingNoOrder() {
        postProcessingForOrder(null);
    }

    /**
     * The order id doubles as the amount when it parses as a long, e.g. "1024" gives amount 1024.
     * A null or non-numeric id throws NumberFormatException, which is caught, leaving amount as
     * WalletRecord initialises it.
     */
    public static void postProcessingForOrder(String orderId) {
        WalletRecord walletRecord = new WalletRecord();
        walletRecord.type = 0;
        walletRecord.description = orderId;
        try {
            walletRecord.amount = Long.parseLong(orderId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        walletRecord.title = "支付处理中...";

        EventBus.getDefault().post(walletRecord);
    }

    public static void postProcessingWithMessage(String message, String title) {
        // A null title falls back to the default processing title of postProcessingForOrder.
        if (title == null) {
            postProcessingForOrder(message);
            return;
        }
        WalletRecord walletRecord = new WalletRecord();
        walletRecord.type = 0;
        walletRecord.title = title;
        walletRecord.description = message;
        try {
            walletRecord.amount = Long.parseLong(message);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(walletRecord);
    }

    public static void postPaid(long amount, String orderId) {
        WalletRecord walletRecord = new WalletRecord();
        walletRecord.type = 1;
        walletRecord.title = "支付成功";
        walletRecord.amount = amount;
        walletRecord.description = orderId;

        EventBus.getDefault().post(walletRecord);
    }

    public static void postError(String title) {
        postErrorWithMessage(null, title);
    }

    /**
     * Only type -1 and the title are set on the posted record.
     */
    public static void postErrorWithMessage(String message, String title) {
        WalletRecord walletRecord = new WalletRecord();
        walletRecord.type = -1;
        walletRecord.title = title;

        EventBus.getDefault().post(walletRecord);
    }
}
