/*
 * Mutable holder for one String field, name, null until assigned.
 */
package com.calnelor.app.ojiasns.model;

public class NameValue {
    public String name;
}
