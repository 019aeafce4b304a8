/*
 * Contract for payment channels; an implementation executes the given request itself.
 */
package com.calnelor.app.ojiasns.wallet.channel;

import android.content.Context;

import com.calnelor.app.ojiasns.common.request.ApiRequest;

/**
 * 支付channel，支付宝或者微信
 */
public interface PayChannel {
    void launch(Context context, ApiRequest data);
}
