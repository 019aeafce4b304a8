/*
 * Formats a long holding hundredths as a decimal string, either by inserting a point or by
 * dividing by 100.
 */
package com.calnelor.app.ojiasns.wallet.alipay;

import android.text.TextUtils;

public class AlipayAmountFormat {
    public static String toYuanString(long value) {
        String v = String.valueOf(value);
        // With more than two digits, a point goes before the last two, so 12345 gives "123.45" and
        // 120 gives "1.20". Shorter values are divided by 100, so 5 gives "0.05" but 0 gives
        // "0.0".
        if (v.length() > 2) {
            v = new StringBuffer(v).insert(v.length() - 2, '.').toString();
        } else {
            try {
                v = String.valueOf(Long.parseLong(v) / 100d);
            } catch (NumberFormatException e) {

            }
        }
        return v;
    }

    /**
     * 5 gives "0.05" and 42 gives "0.42". Longer values go through double division: 123 gives
     * "1.23" but 120 gives "1.2".
     */
    public static String toYuanFixed(long value) {
        String v = String.valueOf(value);
        if (TextUtils.isEmpty(v)) return v;
        if (v.length() == 1) {
            v = new StringBuffer().append("0.0").append(v).toString();
        } else if (v.length() == 2) {
            v = new StringBuffer().append("0.").append(v).toString();
        } else {
            v = String.valueOf(value / 100d);
        }
        return v;
    }
}
