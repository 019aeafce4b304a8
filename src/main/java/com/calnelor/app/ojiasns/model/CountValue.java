/*
 * Mutable holder for a single int count, set at construction.
 */
package com.calnelor.app.ojiasns.model;

public class CountValue {

    public int count;

    public CountValue(int count) {
        this.count = count;
    }
}
