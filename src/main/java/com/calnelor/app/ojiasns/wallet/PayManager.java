/*
 * Coordinates one payment flow per Context through EventBus. The channel dialog answers with a
 * TextHolder that picks the channel and starts either order creation or payment via PayHelper.
 * AlipayChannel stores the server's OrderInfo here. When the channel posts its IntPair result, the
 * manager either reports the failure or asks the server for the order state and posts the matching
 * WalletRecord. setRequest must be called before these events arrive, and register must be called
 * for any of them to be delivered.
 */
package com.calnelor.app.ojiasns.wallet;

import android.content.Context;

import com.android.volley.VolleyError;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.wallet.dialog.ChannelChooseDialog;
import com.calnelor.app.ojiasns.wallet.model.IntPair;
import com.calnelor.app.ojiasns.wallet.model.OrderInfo;
import com.calnelor.app.ojiasns.wallet.model.OrderRequest;
import com.calnelor.app.ojiasns.wallet.model.OrderRequestEvent;
import com.calnelor.app.ojiasns.wallet.model.QueryOrder;
import com.calnelor.app.ojiasns.wallet.model.TextHolder;
import com.brilavia.android.base.utils.Logger;

import de.greenrobot.event.EventBus;

public class PayManager {
    Context context;
    OrderInfo orderInfo;
    OrderRequest request;

    /**
     * Shared instance, tied to the context it was created with.
     */
    static PayManager instance;

    public static PayManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayManager(context);
        } else if (context != instance.context) {
            instance.unregister();
            return getInstance(context);
        }

        return instance;
    }

    public void setRequest(OrderRequest request) {
        this.request = request;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        // request must already be set, otherwise this throws NullPointerException. The request's
        // channel, pay method and id are copied into the order info, the id in its string form.
        this.orderInfo.chId = request.chId;
        this.orderInfo.payMethod = request.payMethod;
        this.orderInfo.businessOrderId = String.valueOf(request.id);
    }

    public PayManager(Context context) {
        this.context = context;
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);

        // Clearing instance makes the next getInstance create a new manager.
        context = null;
        instance = null;
    }

    public void checkOrderState() {
        if (orderInfo != null) {
            PayHelper.queryOrderState(context, orderInfo, new BaseJsonListener<QueryOrder>() {
                @Override
                public void onResult(int code, QueryOrder result) {
                    if (orderInfo == null) return;
                    // State 0 posts a waiting title and state 4 posts paid with request.id as the
                    // amount. Every other state, including 1 and 3, posts the default processing
                    // record.
                    switch (result.state) {
                        case 0:
                            PayHelper.postProcessingWithMessage(orderInfo.businessOrderId, "等待支付中...");
                            break;
                        case 1:
                            PayHelper.postProcessingForOrder(orderInfo.businessOrderId);
                            break;
                        case 3:
                            PayHelper.postProcessingForOrder(orderInfo.businessOrderId);
                            break;
                        case 4:
                            PayHelper.postPaid(request.id, orderInfo.businessOrderId);
                            break;
                        default:
                            PayHelper.postProcessingForOrder(orderInfo.businessOrderId);
                    }
                }

                @Override
                public void onFailure(int errorCode, VolleyError error) {
                    // A failed query is reported as processing with no order id rather than as an
                    // error.
                    PayHelper.postProcessingForOrder(null);
                }
            });
        }
    }

    public void onEventMainThread(IntPair e) {
        Logger.log("PayResultEvent: %d, %d", e.second, e.first);
        // Nonzero first is a channel failure. With first 0, the server is asked for the state if
        // order info exists; otherwise success is posted at once with amount 0 and no order id.
        if (e.first != 0) { // failure
            PayHelper.postError("渠道支付失败");
        } else if (this.orderInfo != null) {
            checkOrderState();
        } else {
            PayHelper.postPaid(0, null);
        }
    }

    public void onEvent(OrderRequestEvent e) {
        new ChannelChooseDialog(context).show();
    }

    public void onEvent(TextHolder e) {
        request.chId = e.value;
        // prodId "999" goes through signed order creation, and every other product pays an
        // existing order by request.id.
        if ("999".equals(request.prodId)) {
            PayHelper.createOrder(context, request);
        } else {
            PayHelper.payOrder(context, request);
        }
    }
}
