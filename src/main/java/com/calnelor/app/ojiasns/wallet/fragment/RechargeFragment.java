/*
 * Balance top-up page that checks a typed amount, converts it to hundredths and builds a fixed
 * top-up OrderRequest. The request is stored on PayManager and posted on the default EventBus as
 * an OrderRequestEvent. PayManager is registered in onCreate and unregistered in onDestroy,
 * covering the fragment's lifetime. amountInput is assigned by the binding subclass and must be
 * set before bindEnterKey or submitRecharge runs.
 */
package com.calnelor.app.ojiasns.wallet.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.wallet.PayManager;
import com.calnelor.app.ojiasns.wallet.model.OrderRequest;
import com.calnelor.app.ojiasns.wallet.model.OrderRequestEvent;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.modules.PageBaseFragment;
import com.brilavia.android.base.utils.EnterKeyListener;
import com.brilavia.android.base.utils.NumberParser;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

/**
 * 充值
 */
public class RechargeFragment extends PageBaseFragment {
    /**
     * Assigned by RechargeFragment_ when the view is bound; null before that.
     */
    EditText amountInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PayManager.getInstance(getActivity()).register();
        setTitle("余额充值");
    }

    void bindEnterKey() {
        EnterKeyListener keyListener = new EnterKeyListener(new Runnable() {
            @Override
            public void run() {
                // Pressing Enter submits exactly as the button does; the view argument is null
                // here.
                submitRecharge(null);
            }
        });

        amountInput.setOnKeyListener(keyListener);
    }

    void submitRecharge(View view) {
        // Checks run in order: empty text, then a pattern of 1 to 4 integer digits with an
        // optional 1 or 2 decimals, so "12.5" passes while "12345", ".5" and "1.234" fail.
        if (TextUtils.isEmpty(amountInput.getText().toString())) {
            DialogHelper.showToast("请填写金额");
        } else if (Pattern.compile("^(\\d{1,4}(\\.\\d{1,2})?)$").matcher(amountInput.getText().toString()).matches() == false) {
            DialogHelper.showToast("请填写正确的金额(xx, xx.xx)");
        } else {
            // "12.34" parses to about 12.34f, times 100 gives about 1234.0, and rounding yields
            // 1234 despite float error.
            int amount = Math.round(NumberParser.parseFloatOr(amountInput.getText().toString(), 0f) * 100);

            // "0" and "0.00" pass the pattern but give 0, so they are rejected here.
            if (amount > 0) {
                UserPreferences mPrefs = new UserPreferences(AppStore.application);
                OrderRequest request = new OrderRequest();
                request.userId = String.valueOf(mPrefs.id().get());
                request.userName = mPrefs.nick().get();
                request.productFee = amount;
                // No discount is applied, so the total equals the product fee.
                request.totalFee = request.productFee;
                request.chId = "";
                request.prodId = "999"; // 标识为充值的ID
                request.prodName = "充值"; // 标识为充值的名称
                request.payMethod = "APP"; // App内支付
                request.notifyType = "interface";
                request.notifyUrl = "incrBalance"; // 添加余额的接口
                request.orderBody = "充值";
                request.userContact = mPrefs.mobile().get();

                PayManager.getInstance(getActivity()).setRequest(request);

                OrderRequestEvent event = new OrderRequestEvent();
                event.request = request;
                EventBus.getDefault().post(event);
            } else {
                DialogHelper.showToast("请填写正确的金额(xx, xx.xx)");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate.
        PayManager.getInstance(getActivity()).unregister();
    }
}
