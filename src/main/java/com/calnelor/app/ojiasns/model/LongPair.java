/*
 * Plain mutable pair of long values named start and end.
 */
package com.calnelor.app.ojiasns.model;

public class LongPair {
    public long start;
    public long end;
}
