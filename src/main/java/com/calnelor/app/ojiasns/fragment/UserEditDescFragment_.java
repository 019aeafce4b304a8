package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_user_edit_desc and connects the submit view to onSubmitClick.
 */
public final class UserEditDescFragment_ extends UserEditDescFragment
        implements HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void a(Bundle savedInstanceState) {
        // Installs this fragment's notifier during init_ so the listener registers with it, then
        // puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.a(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        contentView_ = super.a(inflater, container, savedInstanceState);
        if (contentView_ == null) {

            contentView_ = inflater.inflate(R.layout.fragment_user_edit_desc, container, false);

        }
        return contentView_;
    }

    @Override
    public void f() {
        contentView_ = null;
        super.f();
    }

    private void init_(Bundle savedInstanceState) {
        // Created before super.a, so userCache exists before any result callback arrives.
        userCache = new UserPreferences(j());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void a(final View view, final Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Binding happens only after the superclass has handled the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        descInput = (EditText) hasViews.findViewById(R.id.desc);

        View view_submit = hasViews.findViewById(R.id.submit);
        // The submit view is optional; without it the signature cannot be sent.
        if (view_submit != null) {
            view_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserEditDescFragment_.this.onSubmitClick(view);
                }
            });
        }

        // Runs after descInput is bound, because loadSign writes into it.
        loadSign();
    }
}
