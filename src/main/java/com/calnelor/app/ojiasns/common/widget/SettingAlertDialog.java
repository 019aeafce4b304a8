/*
 * CommonDialog variant that uses the setting-alert layout and adds a second button, which
 * setConfirmButton binds through the inherited bindButton.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.calnelor.app.ojiasns.R;

public class SettingAlertDialog extends CommonDialog {
    private Button confirmButton2;

    public SettingAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_setting_alert;
    }

    @Override
    protected void initViews(View layout) {
        super.initViews(layout);
        confirmButton2 = (Button) layout.findViewById(R.id.common_dialog_btn_2);
    }

    /**
     * confirmButton2 is set only after initViews has run on the inflated layout.
     */
    public void setConfirmButton(String caption, DialogInterface.OnClickListener listener) {
        bindButton(confirmButton2, caption, listener, true);
    }
}
