/*
 * Deprecated subclass that adds nothing to PushMessageReceiver.
 */
package com.calnelor.app.ojiasns.receiver;

@Deprecated
public final class PushMessageReceiver_ extends PushMessageReceiver {
}
