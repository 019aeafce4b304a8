/*
 * Last step of the password-recovery flow: takes a new password, checks its length and sends it to
 * resetPassword together with the account and security answer read from the arguments. Back posts
 * event 11 and any reset result posts event 12, which PassForgetActivity turns into a return to
 * the answer check or a finish.
 */
package com.calnelor.app.ojiasns.news.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.news.event.IntTextHolder;
import com.calnelor.app.ojiasns.news.util.ProtectApi;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

/**
 * A simple {@link Fragment} subclass.
 */
public class PassChangeFragment extends BaseFragment {

    TextView titleView;

    EditText passEdit;

    /**
     * Runs only after views are bound. account and answer stay null when getArguments() is null;
     * PassForgetActivity puts both under these keys.
     */
    void initData() {
        titleView.setText("修改密码");
        if (getArguments() != null) {
            account = getArguments().getString("account");
            answer = getArguments().getString("answer");
        }
    }

    void onBackClick(View view) {
        EventBus.getDefault().post(new IntTextHolder(11));
    }

    private String account;
    private String answer;

    void onSubmitClick(View view) {
        String pass = passEdit.getText().toString();
        // Bounds are inclusive on String length: a 6-character or 20-character entry is sent,
        // while 5 or 21 characters only show the toast.
        if (pass.length() >= 6 && pass.length() <= 20) {
            ProtectApi.resetPassword(account, answer, pass, new BaseJsonListener<ProtectExist>() {
                @Override
                public void onResult(int errorCode, ProtectExist data) {
                    // Posted for every result, whatever errorCode is.
                    EventBus.getDefault().post(new IntTextHolder(12));
                }
            });
        } else {
            DialogHelper.showToast("请输入6-20位密码");
        }
    }

    public static PassChangeFragment newInstance() {
        return new PassChangeFragment_();
    }
}
