/*
 * One sign-in log entry with the same user, bar, month, day and count fields as SignResultModel.
 * These entries are listed in SignInfoModel.barSignLogList.
 */
package com.calnelor.app.ojiasns.model2;

public class SingleSignInfo extends BaseModel {
    /**
     * 0没有漏签或者补签；1代表本地签到且连续签到；2代表补签，3代表一次签到未连续签到
     */
    public int type;
    public int signSeriesCount;
    public long userId;
    public long barId;
    public long month;
    public long day;
    public int signNum;


}
