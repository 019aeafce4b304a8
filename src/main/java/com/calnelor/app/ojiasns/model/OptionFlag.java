/*
 * Mutable holder for one boolean, selected, set at construction.
 */
package com.calnelor.app.ojiasns.model;

public class OptionFlag {
    public boolean selected;

    public OptionFlag(boolean selected) {
        this.selected = selected;
    }
}
