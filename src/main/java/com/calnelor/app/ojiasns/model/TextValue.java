/*
 * Mutable holder for one String field, text, null until assigned.
 */
package com.calnelor.app.ojiasns.model;

public class TextValue {

    public String text;
}
