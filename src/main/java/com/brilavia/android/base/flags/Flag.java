/*
 * Holds one public, mutable enabled flag, set at construction.
 */
package com.brilavia.android.base.flags;

public class Flag {

    public boolean enabled;

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }
}
