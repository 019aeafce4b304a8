/*
 * Mutable holder for one boolean, on, false until assigned.
 */
package com.calnelor.app.ojiasns.model;

public class SwitchState {
    public boolean on;
}
