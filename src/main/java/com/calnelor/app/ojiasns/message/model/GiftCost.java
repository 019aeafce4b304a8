/*
 * Serializable gift entry: the contributing user, an id, the gift's name and picture, and a count.
 */
package com.calnelor.app.ojiasns.message.model;

import com.calnelor.app.ojiasns.bar.model.UserBase;

import java.io.Serializable;

public class GiftCost implements Serializable{
    public UserBase contributor;
    public long id;
    public String giftName;
    public String giftPic;
    public int giftCount;
}
