/*
 * Holder that pairs an int id with optional text; the one-argument constructor leaves text null.
 */
package com.calnelor.app.ojiasns.news.event;

public class IntTextHolder {
    public int id;
    public String text;

    public IntTextHolder(int id) {
        this.id = id;
    }

    public IntTextHolder(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
