/*
 * Mutable holder for one boolean, enabled, set at construction.
 */
package com.calnelor.app.ojiasns.model;

public class ToggleFlag {
    public boolean enabled;

    public ToggleFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
