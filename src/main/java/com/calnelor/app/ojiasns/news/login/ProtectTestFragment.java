/*
 * Answer-check step shared by both flows: shows the security question and checks the typed answer
 * with the server. Its arguments set two switches: an empty account loads the signed-in user's own
 * question, otherwise that account's, and type 0 checks with checkProtectAnswer and posts event 4
 * while any other type checks by account and posts event 10. Either event carries the verified
 * answer to the next step.
 */
package com.calnelor.app.ojiasns.news.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.news.bean.Question;
import com.calnelor.app.ojiasns.news.event.IntTextHolder;
import com.calnelor.app.ojiasns.news.util.ProtectApi;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProtectTestFragment extends BaseFragment {

    ImageView backView;

    TextView questionView;

    EditText answerEdit;

    TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the views are bound and initData is called, so type and account are
        // ready when it branches; with no arguments type stays 0 and account null.
        if(getArguments() != null){
            type = getArguments().getInt("type");
            account = getArguments().getString("account");
        }
    }

    void initData(){
        titleView.setText("密保验证");
        // isEmpty is true for null and "", so both the empty account from PassProtectActivity and
        // an absent one load the user's own question.
        if(TextUtils.isEmpty(account)) {
            ProtectApi.queryProtectInfo(new BaseJsonListener<Question>() {
                @Override
                public void onResult(int errorCode, Question data) {
                    if (data != null) {
                        question = data;
                        // An empty name leaves the question view unchanged.
                        if (!TextUtils.isEmpty(data.name)) {
                            questionView.setText(data.name);
                        }
                    }
                }
            });
        }else{
            ProtectApi.queryAuthProtectInfo(account, new BaseJsonListener<Question>() {
                @Override
                public void onResult(int errorCode, Question data) {
                    if (data != null) {
                        question = data;
                        if (!TextUtils.isEmpty(data.name)) {
                            questionView.setText(data.name);
                        }
                    }
                }
            });
        }
    }

    private Question question;
    /**
     * Zero unless the arguments hold another value.
     */
    private int type = 0;
    private String account;

    void onSubmitClick(View view){
        // Final so the callbacks can send it along with the event.
        final String answer = answerEdit.getText().toString();
        if(TextUtils.isEmpty(answer)){
            DialogHelper.showToast("请输入密保答案");
        }else{
            if(type == 0){
                ProtectApi.checkProtectAnswer(answer, new BaseJsonListener<ProtectExist>() {
                    @Override
                    public void onResult(int errorCode, ProtectExist data) {
                        if(data.result) {
                            // PassProtectActivity passes this answer to ProtectSetFragment, which
                            // then uses modifyProtect.
                            EventBus.getDefault().post(new IntTextHolder(4, answer));
                        }else{
                            DialogHelper.showToast("请输入正确的密保答案");
                        }
                    }
                });
            }else{
                ProtectApi.checkAuthAnswer(account, answer, new BaseJsonListener<ProtectExist>() {
                    @Override
                    public void onResult(int errorCode, ProtectExist data) {
                        if(data.result) {
                            // PassForgetActivity keeps this answer and hands it to
                            // PassChangeFragment for resetPassword.
                            EventBus.getDefault().post(new IntTextHolder(10, answer));
                        }else{
                            DialogHelper.showToast("请输入正确的密保答案");
                        }
                    }
                });
            }
        }
    }


    void onBackClick(View view){
        // Type 0 goes back to the overview through event 3; otherwise it finishes through getActivity().
        if (type == 0) {
            EventBus.getDefault().post(new IntTextHolder(3));
        }else{
            getActivity().finish();
        }
    }

    public static ProtectTestFragment newInstance() {
        // Returns the subclass that binds views and listeners.
        return new ProtectTestFragment_();
    }
}
