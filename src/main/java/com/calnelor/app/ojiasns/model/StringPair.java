/*
 * Mutable pair of String fields, first and second, null until assigned.
 */
package com.calnelor.app.ojiasns.model;

public class StringPair {
    public String first;
    public String second;
}
