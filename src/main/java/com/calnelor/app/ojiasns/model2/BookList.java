/*
 * Name and url pair on top of BaseModel's id and createTime.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 杂志媒介
 */
public class BookList extends BaseModel {
    public String name;
    public String url;
}
