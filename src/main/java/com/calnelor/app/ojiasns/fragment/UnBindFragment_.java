/*
 * Ties UnBindFragment to its layout and lifecycle. onCreate sets up bindCache and type,
 * onCreateView inflates fragment_account_unbind, and once the view exists onViewChanged binds the
 * widgets, attaches the unbind click handler and calls refreshView. onSaveInstanceState and
 * restoreState carry type and the derived fields across recreation.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnBindFragment_ extends UnBindFragment
        implements HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in so that registerOnViewChangedListener inside
        // init_ attaches to it. The previous notifier is put back after super.onCreate, so the
        // swap lasts only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so bindCache and type are already set when the base
        // class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups outside the view's
        // lifetime never reach a stale view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // A view returned by the base class takes precedence, and the layout is inflated only when
        // that view is null. attachToRoot is false because the framework adds the returned view to
        // the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {

            contentView_ = inflater.inflate(R.layout.fragment_account_unbind, container, false);

        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView() so later view lookups return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        bindCache = new UserPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first and saved state second, so a restored type overrides the one
        // from the arguments.
        readArguments();
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, whose lookups go through findViewById and so need the
        // contentView_ set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        desc = (TextView) hasViews.findViewById(R.id.desc);
        bindName = (TextView) hasViews.findViewById(R.id.bind_name);
        logo = (ImageView) hasViews.findViewById(R.id.logo);
        unbindButton = (Button) hasViews.findViewById(R.id.unbind);

        // The click handler is attached only when the layout contains the unbind id.
        if (unbindButton != null) {
            unbindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UnBindFragment_.this.onUnbindClick(view);
                }
            });
        }

        // refreshView runs last because it writes into logo, bindName and desc, which are bound
        // just above.
        refreshView();
    }

    private void readArguments() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("type")) {
                type = args_.getInt("type");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones restoreState reads. Note that channelName is stored under
        // "channelType".
        outState.putInt("logoResId", logoResId);
        outState.putString("channelType", channelName);
        outState.putString("nickName", nickName);
        outState.putString("thirdUid", thirdUid);
        outState.putInt("type", type);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs only when a saved state exists, and onSaveInstanceState always writes all five
            // keys together.
            logoResId = savedInstanceState.getInt("logoResId");
            channelName = savedInstanceState.getString("channelType");
            nickName = savedInstanceState.getString("nickName");
            thirdUid = savedInstanceState.getString("thirdUid");
            type = savedInstanceState.getInt("type");
        }
    }
}
