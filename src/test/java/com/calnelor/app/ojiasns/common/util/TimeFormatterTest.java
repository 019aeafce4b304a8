/*
 * Checks TimeFormatter.format2 on plain JUnit: minutes and hours ago read as relative text, three
 * days ago reads as a yyyy-MM-dd date, and a future time reads as 刚刚.
 */
package com.calnelor.app.ojiasns.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;

public class TimeFormatterTest {

    /**
     * A long, so that products such as 3 * 24 * 60 * MINUTE are computed in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void recentTimesReadRelativeOlderAsADateAndFutureAsJustNow() {
        long now = System.currentTimeMillis();
        assertEquals("5分钟前", TimeFormatter.format2(now - 5 * MINUTE));
        assertEquals("3小时前", TimeFormatter.format2(now - 180 * MINUTE));

        long threeDaysAgo = now - 3 * 24 * 60 * MINUTE;
        // The expected date comes from SimpleDateFormat with the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(threeDaysAgo), TimeFormatter.format2(threeDaysAgo));

        assertEquals("刚刚", TimeFormatter.format2(now + 10 * MINUTE));
    }
}
