/*
 * Nobility product: nobility id, code, price, month count, coins given, and a name.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;

public class ProductItem implements Serializable {
    public long nobilityId;
    public String code;
    public long price;
    public int monthCount;
    public long giveCoinCount;
    public String name;
}
