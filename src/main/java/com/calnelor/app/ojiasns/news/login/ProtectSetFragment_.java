/*
 * Wires ProtectSetFragment to its layout: onCreateView inflates fragment_protect_setting unless
 * the parent returns a view, and onViewCreated fires this instance's notifier, whose onViewChanged
 * looks up the question, back, title and answer views and the over control, attaches their click
 * handlers and calls initData. The notifier is current only while super.onCreate runs, which is
 * also where the parent registers with EventBus.
 */
package com.calnelor.app.ojiasns.news.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProtectSetFragment_
    extends ProtectSetFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept so it can be restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null outside the span from onCreateView to onDestroyView, so lookups yield null there.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fragment manager attaches the returned view, hence attachToRoot false.
            contentView_ = inflater.inflate(R.layout.fragment_protect_setting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so later lookups do not reach the destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged now that the view is in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        questionView = (TextView) hasViews.findViewById(R.id.question);
        backView = (ImageView) hasViews.findViewById(R.id.back);
        titleView = (TextView) hasViews.findViewById(R.id.toolbar_title_name);
        answerEdit = (EditText) hasViews.findViewById(R.id.answer);
        if (questionView!= null) {
            // Tapping the question text opens the dialog of loaded questions.
            questionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProtectSetFragment_ .this.onQuestionClick(view);
                }
            });
        }
        View view_over = hasViews.findViewById(R.id.over);
        if (view_over!= null) {
            view_over.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProtectSetFragment_ .this.onSubmitClick(view);
                }
            });
        }
        // backView is stored before this check, so it is null when the layout lacks the back id.
        if (backView!= null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProtectSetFragment_ .this.onBackClick(view);
                }
            });
        }
        // Last, because initData writes titleView and starts the question load.
        initData();
    }

}
