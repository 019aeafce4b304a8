/*
 * Parses numbers without throwing: any failure, null input included, yields defaultValue for
 * floats and 0 for longs.
 */
package com.brilavia.android.base.utils;

public class NumberParser {
  public static float parseFloatOr(String str, float defaultValue) {
    float parsed = defaultValue;
    try {
      parsed = Float.parseFloat(str);
    } catch (Exception e) {
    }
    return parsed;
  }

  public static long parseLong(String str) {
    long parsed = 0L;
    try {
      parsed = Long.parseLong(str);
    } catch (Exception e) {
    }
    return parsed;
  }
}
