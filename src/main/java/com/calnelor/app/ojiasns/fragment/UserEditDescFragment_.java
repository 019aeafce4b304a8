/*
 * Wires UserEditDescFragment to the fragment_user_edit_desc layout. onCreate creates userCache,
 * onCreateView inflates the layout when the base class supplies no view, and after view creation
 * onViewChanged binds descInput, hooks the submit button to onSubmitClick and calls loadSign.
 */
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

public final class UserEditDescFragment_ extends UserEditDescFragment
        implements HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in init_ attaches to it. The
        // previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so userCache already exists by then.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while no content view exists, which is before onCreateView and after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // A base-class view is preferred, and the layout is inflated only when it is null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {

            contentView_ = inflater.inflate(R.layout.fragment_user_edit_desc, container, false);

        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so that findViewById returns null from then on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        userCache = new UserPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, whose lookups need contentView_ to be set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // descInput must be bound before loadSign, because loadSign writes the stored signature
        // into it.
        descInput = (EditText) hasViews.findViewById(R.id.desc);

        View view_submit = hasViews.findViewById(R.id.submit);
        // The handler is attached only when the layout has a submit view.
        if (view_submit != null) {
            view_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserEditDescFragment_.this.onSubmitClick(view);
                }
            });
        }

        // Runs last, once descInput is bound.
        loadSign();
    }
}
