/*
 * Balance model: ocoin as float, balance and freeOcoin as long, plus accountName and uid.
 */
package com.calnelor.app.ojiasns.wallet.fragment.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class Balance extends BaseModel {
    public float ocoin;
    public long balance;
    public long freeOcoin;

    public String accountName;
    public long uid;
}
