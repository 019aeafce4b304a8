/*
 * Dialog that lists caller-supplied Question entries, one row per question plus a trailing cancel
 * row, stacked in a LinearLayout inflated from dialog_question. Tapping a question row posts a
 * QuestionHolder carrying that question on the default EventBus and closes the dialog. The cancel
 * row only closes it. The list is read once in the constructor, so later changes to it do not show
 * up in the dialog.
 */
package com.calnelor.app.ojiasns.news.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.BaseDialog;
import com.calnelor.app.ojiasns.news.bean.Question;
import com.calnelor.app.ojiasns.news.event.QuestionHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class QuestionDialog extends BaseDialog {
    private Activity act;
    private TextView content;
    private View divider;

    private ArrayList<Question> questions = new ArrayList<>();

    public QuestionDialog(Activity context ,ArrayList<Question> questions) {
        super(context);
        // The caller's list replaces the empty default; a null list would fail at size() in the
        // loop below.
        this.questions = questions;
        this.act = context;
        LinearLayout editLinearLayout=(LinearLayout) LayoutInflater.from(act).inflate(R.layout.dialog_question, null);
        for (int i = 0; i < this.questions.size(); i++) {
            // Captured as final so each row's listener posts its own question rather than the one
            // from the last loop pass.
            final Question question=this.questions.get(i);
            String name= this.questions.get(i).name;
            View Line = LayoutInflater.from(act).inflate(R.layout.item_protect, null);
            content=(TextView)Line.findViewById(R.id.content);
            divider=Line.findViewById(R.id.divider);
            // An empty or null name leaves the row's text at its layout default.
            if (!TextUtils.isEmpty(name)) {
                content.setText(name);
            }
            // Only the last question row loses its divider; with three questions, only index 2
            // hides it.
            if(i==(this.questions.size()-1)){
                divider.setVisibility(View.GONE);
            }
            Line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new QuestionHolder(question));
                    dismiss();
                }
            });
            editLinearLayout.addView(Line);
        }
        View Line = LayoutInflater.from(act).inflate(R.layout.item_cancel, null);
        Line.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        editLinearLayout.addView(Line);
        setContentView(editLinearLayout);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops the activity reference once the dialog closes.
        act = null;
    }
}
