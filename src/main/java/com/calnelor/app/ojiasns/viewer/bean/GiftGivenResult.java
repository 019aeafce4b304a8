/*
 * Holds gift records for one author together with timeline and next values; the constructor starts
 * records as an empty list rather than null.
 */
package com.calnelor.app.ojiasns.viewer.bean;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class GiftGivenResult extends BaseModel {

    public long                 timeline;
    public int                  next;
    public long                 authorId;
    public String               authorName;
    public ArrayList<GiftBean>  records;

    public GiftGivenResult() {
        records = new ArrayList<>();
    }

}
