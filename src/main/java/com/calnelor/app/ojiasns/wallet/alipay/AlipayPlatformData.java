/*
 * Holds the url that AlipayChannel passes to AlipayTask.prepare as payment info.
 */
package com.calnelor.app.ojiasns.wallet.alipay;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class AlipayPlatformData extends BaseModel {
    public String url;
}
