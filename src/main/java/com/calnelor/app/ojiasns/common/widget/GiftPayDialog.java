/*
 * A gift-payment dialog on top of CommonDialog, with its own layout and a password grid, links for
 * a forgotten password and for a payment error, and two payment-channel views. Its initViews binds
 * these views and their click handlers while the parent constructor runs. show puts focus on the
 * password grid when the input section is visible. Each payment view calls createBuyOrder on
 * activity2 with the stored gift, count and a channel code, then dismisses. The password and
 * recharge links act only while activity2 is non-null.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.GiftGiveActivity;
import com.calnelor.app.ojiasns.bar.GiftGiveActivity_;
import com.calnelor.app.ojiasns.bar.model.Gift;
import com.calnelor.app.ojiasns.wallet.PasswdGetCodeActivity;
import com.calnelor.app.ojiasns.wallet.fragment.ObRechargeFragment;
import com.jungly.gridpasswordview.GridPasswordView;

public class GiftPayDialog extends CommonDialog {

    /**
     * These fields are given values in initViews, which runs inside the parent constructor, so
     * none of them may have an initializer.
     */
    TextView authorView;
    TextView giftNameView;
    TextView giftNumView;
    GridPasswordView passwordView;
    CheckBox validateBox;
    TextView forgetPasswdView, payErrorView;
    LinearLayout inputLayout;
    LinearLayout payLayout;
    TextView alipayView, wxView;
    private GiftGiveActivity activity2;
    private int giftCount;
    private Gift gift;

    protected GiftPayDialog() {
        super(null);
    }

    @Override
    public void show() {
        super.show();
        // The focus and click are posted 100 ms after the show call, on a Handler tied to the
        // calling thread's looper.
        if (inputLayout.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    passwordView.requestFocus();
                    passwordView.performClick();
                }
            }, 100);

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bar_gift_give_pay;
    }

    @Override
    protected void initViews(View rootView) {

        authorView = (TextView) rootView.findViewById(R.id.author);
        giftNameView = (TextView) rootView.findViewById(R.id.gift_name);
        giftNumView = (TextView) rootView.findViewById(R.id.gift_num);
        passwordView = (GridPasswordView) rootView.findViewById(R.id.pswView);
        validateBox = (CheckBox) rootView.findViewById(R.id.validate);
        forgetPasswdView = (TextView) rootView.findViewById(R.id.forget_passwd);
        payErrorView = (TextView) rootView.findViewById(R.id.pay_error);
        alipayView = (TextView) rootView.findViewById(R.id.pay_alipay);
        wxView = (TextView) rootView.findViewById(R.id.pay_wx);
        inputLayout = (LinearLayout) rootView.findViewById(R.id.input_layout);
        payLayout = (LinearLayout) rootView.findViewById(R.id.pay_layout);

        rootView.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GiftPayDialog.this.dismiss();
                    }
                }
        );

        rootView.findViewById(R.id.forget_passwd).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity2 != null) {
                            // Starts PasswdGetCodeActivity with 2 and an Intent for
                            // GiftGiveActivity_, turned into a URI string by toUri(0), and then
                            // closes this dialog.
                            PasswdGetCodeActivity.start(activity2, 2, new Intent(activity2, GiftGiveActivity_.class).toUri(0));
                            GiftPayDialog.this.dismiss();
                        }

                    }
                }
        );


        payErrorView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity2 != null) {
                            ObRechargeFragment.start(activity2);
                            GiftPayDialog.this.dismiss();
                        }

                    }
                }
        );


        rootView.findViewById(R.id.pay_alipay).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Channel code "1" for this view; the other payment view sends "2". In
                        // both cases the dialog closes after the order call.
                        activity2.createBuyOrder(gift, giftCount, "1");
                        GiftPayDialog.this.dismiss();
                    }
                }
        );


        rootView.findViewById(R.id.pay_wx).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity2.createBuyOrder(gift, giftCount, "2");
                        GiftPayDialog.this.dismiss();
                    }
                }
        );

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the password and recharge links stop doing anything, because both check
        // activity2.
        this.activity2 = null;

    }
}
