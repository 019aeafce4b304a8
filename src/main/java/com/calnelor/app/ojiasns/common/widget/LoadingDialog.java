/*
 * A progress dialog with an optional text label. The two constructors differ only in where the
 * label comes from: a resource id or a string. A resource id of 0 or an empty message leaves the
 * label as the layout defines it. Touching outside the dialog does not cancel it, but
 * setCancelable(true) still lets it be cancelled by other means. The inflated view is released
 * once the dialog leaves its window.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

public class LoadingDialog extends Dialog {
    private TextView loadingText;

    private View contentView;

    public LoadingDialog(Activity context, int resId) {
        super(context, R.style.BaseDialog);

        contentView = LayoutInflater.from(context).inflate(R.layout.base_dialog_progress, null);
        // Zero means no label, so no string lookup is done.
        if (resId != 0) {
            loadingText = (TextView) contentView.findViewById(R.id.base_dialog_progress_loading);
            loadingText.setText(resId);
            loadingText.setVisibility(View.VISIBLE);
        }
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
        setCancelable(true);
    }

    public LoadingDialog(Activity context, String message) {
        super(context, R.style.BaseDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.base_dialog_progress, null);
        if (!TextUtils.isEmpty(message)) {
            loadingText = (TextView) contentView.findViewById(R.id.base_dialog_progress_loading);
            loadingText.setText(message);
            loadingText.setVisibility(View.VISIBLE);
        }
        setCanceledOnTouchOutside(false);
        this.setContentView(contentView);
        setCancelable(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        contentView = null;
    }
}
