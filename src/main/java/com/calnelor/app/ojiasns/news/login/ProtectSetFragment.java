/*
 * Question-setting step: loads the available questions, lets the user pick one in QuestionDialog
 * and submits its id with the typed answer. The choice comes back as a QuestionHolder event, so
 * the fragment stays registered with EventBus from onCreate to onDestroy. Without an old answer in
 * its arguments it calls setProtect; with one, as PassProtectActivity passes after verification,
 * it calls modifyProtect. A successful save posts event 1 and back posts event 6.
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
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.news.bean.Question;
import com.calnelor.app.ojiasns.news.bean.QuestionV3;
import com.calnelor.app.ojiasns.news.event.IntTextHolder;
import com.calnelor.app.ojiasns.news.event.QuestionHolder;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.news.util.ProtectApi;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProtectSetFragment extends BaseFragment {

    TextView questionView;

    ImageView backView;

    TextView titleView;

    EditText answerEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; EventBus holds registered subscribers, so both
        // calls must stay.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    void initData(){
        titleView.setText("密保设置");
        if(getArguments() != null){
            answer = getArguments().getString("answer");
        }
        // The result arrives later; until then questions is empty, and a tap passes that empty
        // list to QuestionDialog.
        loadQuestions();
    }

    private String answer;

    private void loadQuestions() {
        // The URL is the ApiHost base URL with /protect/questions appended.
        new ApiRequest(ApiHost.getBaseUrl() +"/protect/questions").execute(new BaseJsonListener<QuestionV3>() {
            @Override
            public void onResult(int errorCode, QuestionV3 data) {
                // A detached fragment or an empty list keeps the previous contents.
                if(getActivity() != null && !ListUtils.isEmpty(data.questions)){
                    questions.clear();
                    // Contents are replaced in place; the field itself is never reassigned.
                    questions.addAll(data.questions);
                }
            }
        });
    }

    private ArrayList<Question> questions = new ArrayList<>();

    void onQuestionClick(View view) {
        QuestionDialog dialog = new QuestionDialog(getActivity(),questions);
        dialog.show();
    }

    void onBackClick(View view) {
        // Event 6 lets PassProtectActivity return to the overview or finish.
        EventBus.getDefault().post(new IntTextHolder(6));
    }

    /**
     * Stays null until a QuestionHolder with a non-null question arrives, and submit refuses until
     * then.
     */
    private Question selectedQuestion;

    void onSubmitClick(View view) {
        if (getActivity() != null) {
            if (selectedQuestion == null) {
                DialogHelper.showToast("请选择问题");
            } else {
                String answer1 = answerEdit.getText().toString();
                if (TextUtils.isEmpty(answer1)) {
                    DialogHelper.showToast("请输入答案");
                } else {
                    // Example: opened on setting with no arguments, answer is null and setProtect
                    // gets (id, "new"); after event 4 carried "old", modifyProtect gets (id,
                    // "new", "old").
                    if (TextUtils.isEmpty(answer)) {
                        ProtectApi.setProtect(getActivity(), selectedQuestion.id, answer1, new BaseJsonListener<ProtectExist>() {
                            @Override
                            public void onResult(int errorCode, ProtectExist data) {
                                // A non-zero errorCode posts nothing, so the page stays open.
                                if (errorCode == 0) {
                                    EventBus.getDefault().post(new IntTextHolder(1));
                                }
                            }
                        });
                    } else {
                        ProtectApi.modifyProtect(getActivity(), selectedQuestion.id, answer1,answer, new BaseJsonListener<ProtectExist>() {
                            @Override
                            public void onResult(int errorCode, ProtectExist data) {
                                if (errorCode == 0) {
                                    EventBus.getDefault().post(new IntTextHolder(1));
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public void onEventMainThread(QuestionHolder holder){
        if(holder.question != null){
            selectedQuestion = holder.question;
            // An empty name still selects the question but leaves the previous text shown.
            if(!TextUtils.isEmpty(selectedQuestion.name)){
                questionView.setText(selectedQuestion.name);
            }
        }
    }

    public static ProtectSetFragment newInstance(){
        return new ProtectSetFragment_();
    }

}
