/*
 * Alert dialog on top of CommonDialog's layout. initViews looks up the two buttons and the message
 * view, and the setters bind text and listeners to them. The positive and negative setters are
 * aliases for the first and second button.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

/**
 * Message dialog with up to two buttons: the first (positive) and the second (negative), which
 * is hidden until it is set. Either button calls its listener and then closes the dialog.
 */
public class CommonAlertDialog extends CommonDialog {
    private Button firstButton;
    private Button secondButton;
    private TextView messageText;

    public CommonAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        firstButton = (Button) rootView.findViewById(R.id.common_dialog_btn);
        secondButton = (Button) rootView.findViewById(R.id.common_dialog_btn_cancel);
        messageText = (TextView) rootView.findViewById(R.id.common_dialog_msg);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessageColor(int color) {
        messageText.setTextColor(color);
    }

    public void setFirstButton(String text, DialogInterface.OnClickListener listener) {
        bindButton(firstButton, text, listener, true);
    }

    public void setSecondButton(String text, DialogInterface.OnClickListener listener) {
        // The second button must be made visible before it is bound, because it starts hidden. The
        // first button's visibility is left unchanged.
        secondButton.setVisibility(View.VISIBLE);
        bindButton(secondButton, text, listener, true);
    }

    public void setSecondButton(int textRes, DialogInterface.OnClickListener listener) {
        setSecondButton(getContext().getString(textRes), listener);
    }

    /**
     * Positive maps to the first button and negative to the second, so both naming styles reach
     * the same views.
     */
    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setFirstButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setSecondButton(text, listener);
    }

    public void setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        setSecondButton(textRes, listener);
    }
}
