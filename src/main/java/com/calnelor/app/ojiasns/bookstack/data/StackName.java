/*
 * Wraps one category name, which is set once through the constructor.
 */
package com.calnelor.app.ojiasns.bookstack.data;

public class StackName {
    //书库分类
    public String name;
    public StackName(String name) {
        this.name=name;
    }
}
