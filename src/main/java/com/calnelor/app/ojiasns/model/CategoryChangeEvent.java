/*
 * A plain event holding the three chosen library filters, set once by the constructor in public
 * fields that stay mutable.
 */
package com.calnelor.app.ojiasns.model;

/**
 * 书库分类/状态/子分类切换.
 */
public class CategoryChangeEvent {
    public int categoryId;
    public int finish;
    public int subcategoryId;

    public CategoryChangeEvent(int categoryId, int finish, int subcategoryId) {
        this.categoryId = categoryId;
        this.finish = finish;
        this.subcategoryId = subcategoryId;
    }
}
