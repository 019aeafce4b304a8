/*
 * Tests formatCount. Above the minimum, a count is divided by the unit and cut, not rounded, to
 * one decimal. Below the minimum, or with an unknown or empty unit, the plain digits are kept.
 */
package com.brilavia.android.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.brilavia.android.base.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NumberFormatterTest {

    @Test
    public void countsAboveTheMinimumGetTheUnitWithOneTruncatedDecimal() {
        // 12999 divided by 10000 is 1.2999, cut to 1.2, and the lower-case unit comes out as "W".
        assertEquals("1.2W", NumberFormatter.formatCount(12999, "w", 0));
        assertEquals("2W", NumberFormatter.formatCount(20000, "W", 0));
        assertEquals("3.4K", NumberFormatter.formatCount(3456, "K", 0));
    }

    @Test
    public void smallCountsAndUnknownUnitsStayDigits() {
        assertEquals("99999", NumberFormatter.formatCount(99999, "W", 100000));
        assertEquals("12345", NumberFormatter.formatCount(12345, "M", 0));
        assertEquals("12345", NumberFormatter.formatCount(12345, "", 0));
    }
}
