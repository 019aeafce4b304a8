/*
 * Data for one gift record: gift id, name and image URL, a count with its unit text, a user and a
 * creation time.
 */
package com.calnelor.app.ojiasns.viewer.bean;

import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.model2.BaseModel;

public class GiftBean extends BaseModel {
    public long         giftId;
    public String       giftName;
    public long         count;
    public String       countUnit;
    public String       giftImgUrl;
    public UserBase     user;
    public long         createTime;
}
