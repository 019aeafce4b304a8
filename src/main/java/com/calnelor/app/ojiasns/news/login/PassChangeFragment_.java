/*
 * Wires PassChangeFragment to its layout: onCreateView inflates fragment_pass_change unless the
 * parent returns a view, and onViewCreated fires this instance's notifier, whose callback
 * onViewChanged looks up the title, password field and the back and over controls, attaches their
 * click handlers and then calls initData. onCreate installs the notifier while the registration
 * runs so that the listener lands on this instance.
 */
package com.calnelor.app.ojiasns.news.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PassChangeFragment_
    extends PassChangeFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current so it can be put back after
        // super.onCreate; objects created later then register elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then yield null instead of
        // touching a torn-down hierarchy.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_pass_change, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.findViewById(R.id.toolbar_title_name);
        passEdit = (EditText) hasViews.findViewById(R.id.pass);
        View view_back = hasViews.findViewById(R.id.back);
        // A control absent from the layout gets no listener instead of throwing.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PassChangeFragment_ .this.onBackClick(view);
                }
            });
        }
        View view_over = hasViews.findViewById(R.id.over);
        if (view_over!= null) {
            view_over.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PassChangeFragment_ .this.onSubmitClick(view);
                }
            });
        }
        // Runs after titleView is assigned, because initData writes the title.
        initData();
    }

}
