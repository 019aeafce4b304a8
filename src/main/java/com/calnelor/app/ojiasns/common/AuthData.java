package com.calnelor.app.ojiasns.common;

import android.os.Bundle;

/**
 * WeChat's answer to a sign-in, posted on the EventBus by wxapi.WXEntryActivity: socialType is the
 * answer's error code (0 granted, -2 cancelled, -4 denied); data holds the "code" to trade for the
 * user's info, or "ex" when the answer was not meant for this app.
 */
public class AuthData {
    public int socialType;
    public Bundle data;
}
