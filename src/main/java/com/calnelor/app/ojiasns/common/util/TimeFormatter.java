package com.calnelor.app.ojiasns.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.JustNow;
import org.ocpsoft.prettytime.units.Millisecond;

public class TimeFormatter {
    final static PrettyTime prettyTime;

    static {
        // Chinese-locale relative time with the just-now and millisecond units removed, so neither
        // appears in the output.
        prettyTime = new PrettyTime(Locale.CHINA);
        prettyTime.removeUnit(JustNow.class);
        prettyTime.removeUnit(Millisecond.class);
    }

    /**
     * Spaces are stripped before the unit checks, and indexOf > 0 requires the unit character not
     * to come first.
     */
    public static String format2(long timestamp) {
        String rtn = prettyTime.format(new Date(timestamp)).replace(" ", "");

        // Day, week, month or year distances are shown as a plain date
        if (rtn.indexOf("天") > 0 || rtn.indexOf("周") > 0 || rtn.indexOf("月") > 0 || rtn.indexOf("年") > 0) {
            rtn = new SimpleDateFormat("yyyy-MM-dd").format(timestamp);
        }

        // Times in the future are shown as "just now"
        if (rtn.indexOf("后") > 0) {
            rtn = "刚刚";
        }

        return rtn;
    }
}
