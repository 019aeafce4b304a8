/*
 * Mutable holder for one boolean, set through the constructor.
 */
package com.calnelor.app.ojiasns.news.event;

public class BooleanHolder {
    public boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }
}
