/*
 * Mutable holder for one boolean, active, false until assigned.
 */
package com.calnelor.app.ojiasns.model;

public class StatusFlag {
    public boolean active;
}
