/*
 * Response to an Alipay order request: the order info and the SDK payment data.
 */
package com.calnelor.app.ojiasns.wallet.alipay;

import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.wallet.model.OrderInfo;

public class AlipayNewOrderRet extends BaseModel {
    public OrderInfo orderInfo;
    public AlipayPlatformData platformData;
}
