/*
 * Holds only the RecordUIState enum with STOP, RECORDING and RELEASE values.
 */
package com.calnelor.app.ojiasns.common;

import org.androidannotations.annotations.EBean;

@EBean
public class PostController {

    public static enum RecordUIState {STOP, RECORDING, RELEASE}
}
