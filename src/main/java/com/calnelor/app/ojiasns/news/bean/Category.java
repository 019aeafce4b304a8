/*
 * Serializable category with an int id, a name and an icon.
 */
package com.calnelor.app.ojiasns.news.bean;

import java.io.Serializable;

/**
 * 分类
 */
public class Category implements Serializable {
    public int id;
    public String name;
    public String icon;
}
