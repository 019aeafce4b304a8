// Stand-in for the QQ SDK (no registry serves it): answers as when QQ is not installed.
package com.tencent.open.utils;

import android.content.Context;

public final class Util {
    public static boolean isMobileQQSupportShare(Context context) {
        return false;
    }
}
