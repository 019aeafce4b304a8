package com.calnelor.app.ojiasns.common.widget;

/**
 * A view inside a pager that tells the pager whether it can still scroll by dx itself.
 */
public interface ScrollableChild {
    boolean canScrollInDirection(int dx);
}
