package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;

/**
 * Yes/no question with a positive and a negative button.
 */
public class ConfirmDialog extends CommonAlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
