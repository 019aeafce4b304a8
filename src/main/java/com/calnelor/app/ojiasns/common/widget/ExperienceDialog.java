/*
 * Dialog showing the user's experience points for one bar, with two buttons. One opens the bar's
 * rank rules page and the other the noble purchase page for that bar, and each then closes the
 * dialog. initViews binds the views from the layout, and updateExperience can only fill in the
 * text after that binding has happened.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.BuyNobleActivity;
import com.calnelor.app.ojiasns.bar.BarRankWebActivity;
import com.calnelor.app.ojiasns.bar.model.BarUserTitle;
import com.calnelor.app.ojiasns.bar.model.BarUserTitleDefine;

public class ExperienceDialog extends CommonDialog {

    /**
     * Bar id passed on to both launched screens.
     */
    private long barId;

    private TextView experienceView;

    public ExperienceDialog(Activity context, long barId) {
        super(context, 0.7);

        this.barId = barId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_title;
    }

    /**
     * Does nothing until initViews has bound experienceView, or when the title or its definition
     * is missing. Example: userPoint 120 and upperLimit 500 are shown as 120/500.
     */
    public void updateExperience(BarUserTitle barUserTitle) {
        if (experienceView != null && barUserTitle != null && barUserTitle.titleDefine != null) {
            BarUserTitleDefine titleDefine = barUserTitle.titleDefine;
            if (titleDefine != null) {
                experienceView.setText(String.format("经验： %d/%d", barUserTitle.userPoint, titleDefine.upperLimit));
            }
        }
    }

    @Override
    protected void initViews(View view) {
        experienceView = (TextView) view.findViewById(R.id.experience);
        view.findViewById(R.id.experience_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips both the launch and the dismiss when the dialog is no longer attached to
                // an activity.
                if (getActivity() != null) {
                    BarRankWebActivity.start(getActivity(), barId);
                    dismiss();
                }
            }
        });

        view.findViewById(R.id.open_noble).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    BuyNobleActivity.startByBar(getActivity(), barId);
                    dismiss();
                }
            }
        });
    }
}
