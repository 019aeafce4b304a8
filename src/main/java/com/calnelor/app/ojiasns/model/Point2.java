/*
 * Two public int fields, x and y, set together at construction.
 */
package com.calnelor.app.ojiasns.model;

public class Point2 {
    public int x;
    public int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
