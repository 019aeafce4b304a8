/*
 * Mutable holder for one boolean, enabled, false until assigned.
 */
package com.calnelor.app.ojiasns.model;

public class ToggleValue {
    public boolean enabled;
}
