/*
 * A chooser for how a verification code is delivered, by SMS or by call. Each choice calls the
 * optional listener with its view id, R.id.sms or R.id.call, as the which value and then dismisses
 * the dialog. Cancel only dismisses. The view is built in the constructor and set as the content.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.calnelor.app.ojiasns.R;

public class VerifyCodeDialog extends BaseDialog {

    public VerifyCodeDialog(Activity context, final DialogInterface.OnClickListener listener) {
        super(context);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_get_verify_code, null);
        rootView.findViewById(R.id.sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the view id rather than a button constant, so callers
                    // compare which against R.id.sms or R.id.call.
                    listener.onClick(VerifyCodeDialog.this, R.id.sms);
                }
                VerifyCodeDialog.this.dismiss();

            }
        });
        rootView.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(VerifyCodeDialog.this, R.id.call);
                }
                VerifyCodeDialog.this.dismiss();
            }
        });

        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyCodeDialog.this.dismiss();
            }
        });

        // Content is set in the constructor, so the dialog is ready to show as soon as it is
        // constructed.
        setContentView(rootView);

    }
}
