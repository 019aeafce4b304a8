/*
 * Sign-in summary: day markers held as long values, sign and card counts, and the list of
 * SingleSignInfo log entries.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

public class SignInfoModel extends BaseModel {
    public long curDay;
    public long toCheckMonthDay;
    public long canSignBeginDay;
    public int signCount;
    public int cardNum;
    public ArrayList<SingleSignInfo> barSignLogList;
}
