/*
 * One balance entry with a title, ocoin and freeOcoin amounts and an int type.
 */
package com.calnelor.app.ojiasns.wallet.fragment.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class BalanceDetail extends BaseModel {
    public String title;
    public long ocoin;
    public long freeOcoin;

    public int type;
}
