package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.calnelor.app.ojiasns.R;

/**
 * Menu dialog that sits at the bottom of the screen at full width; a touch outside closes it.
 */
public class BaseDialog extends android.app.Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
