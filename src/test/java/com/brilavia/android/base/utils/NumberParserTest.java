/*
 * parseFloatOr gives the fallback for non-numeric or null text, and parseLong gives 0 for text
 * with a decimal point.
 */
package com.brilavia.android.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberParserTest {

    @Test
    public void badTextGivesTheFallback() {
        assertEquals(2.5f, NumberParser.parseFloatOr("2.5", 1f), 0f);
        assertEquals(1f, NumberParser.parseFloatOr("两块", 1f), 0f);
        assertEquals(1f, NumberParser.parseFloatOr(null, 1f), 0f);
        assertEquals(42L, NumberParser.parseLong("42"));
        assertEquals(0L, NumberParser.parseLong("4.2"));
    }
}
