/*
 * Shortens counts with a K suffix (divided by 1000) or W (divided by 10000), keeping one truncated
 * decimal.
 */
package com.brilavia.android.base.utils;

import android.text.TextUtils;

public class NumberFormatter {
  public static String formatCount(long count, String unit, long minValue){
    String[] units = new String[]{"K", "W"};
    int[] values = new int[]{1000, 10000};

    if(TextUtils.isEmpty(unit)){
      return String.valueOf(count);
    }

    // A count not above minValue, or a unit other than k/K or w/W, returns plain digits; 12345
    // with "w" gives f=1.2345, ff=1.2, "1.2W", while 20000 with "k" gives "20K".
    if (count > minValue) {
      for (int j = 0; j < units.length; j++) {
        if (units[j].equals(unit.toUpperCase())) {
          float f = (float) count / values[j];
          float ff = (float) ((int) (f * 10)) / 10;
          if (f == 0) {
            return formatCount(count, "", minValue);
          } else {
              // integer division: drop ".0" when the first decimal is zero
              return (ff == (((int) (f * 10)) / 10)) ? (((int) (f * 10)) / 10) + units[j] : ff + units[j];
          }
        }
      }
    }
    return formatCount(count, "", minValue);
  }
}
