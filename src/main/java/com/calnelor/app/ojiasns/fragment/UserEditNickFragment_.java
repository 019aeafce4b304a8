/*
 * Wires UserEditNickFragment to the fragment_user_edit_nick layout. onCreate creates userCache,
 * onCreateView inflates the layout when the base class returns no view, and after view creation
 * onViewChanged binds the four views, hooks submit to onSubmitClick and calls showCurrentNick.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserEditNickFragment_ extends UserEditNickFragment
        implements HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes init_'s registration land on this instance's notifier. It is
        // undone after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so userCache is ready before the base class's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // No content view means no lookups, so this returns null before onCreateView and after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The base class's view wins if it is not null, and only otherwise is the layout inflated,
        // without attaching to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {

            contentView_ = inflater.inflate(R.layout.fragment_user_edit_nick, container, false);

        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so lookups made while the view is being torn down return null.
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
        // Dispatches onViewChanged once the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        currentNick = (TextView) hasViews.findViewById(R.id.nick);
        warnText = (TextView) hasViews.findViewById(R.id.warn);
        costText = (TextView) hasViews.findViewById(R.id.cost);
        // nickInput and currentNick are both dereferenced later, by onSubmitClick and
        // showCurrentNick.
        nickInput = (EditText) hasViews.findViewById(R.id.new_nick);

        View view_submit = hasViews.findViewById(R.id.submit);
        // The click handler is attached only when the layout contains a submit view.
        if (view_submit != null) {
            view_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserEditNickFragment_.this.onSubmitClick(view);
                }
            });
        }

        // Runs after binding, because showCurrentNick writes into currentNick.
        showCurrentNick();
    }
}
