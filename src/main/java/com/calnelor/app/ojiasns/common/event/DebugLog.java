/*
 * Prints a message through Log.println at priority logLevel, tagged by the given string or by the
 * object's class simple name; nothing prints while logLevel stays at its default of -1.
 */
package com.calnelor.app.ojiasns.common.event;

import android.util.Log;

/**
 * 自定义Log
 */
public class DebugLog {

    /** 大于0时才输出日志 */
    protected static int logLevel = -1;

    public static void log(Object obj, String s) {

        if (logLevel > 0) {
            if (obj instanceof String) { /*为String类型时按照字符串打印*/
                Log.println(logLevel, (String) obj, s);
            } else { /*否则默认取所在类的simple name*/
                Log.println(logLevel, obj.getClass().getSimpleName(), s);
            }
        }
    }
}
