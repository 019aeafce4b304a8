/*
 * Password-manager screen built on PasswdManagerFragment: if the parent supplies no view it
 * inflates the password-manager layout, and once the view exists it wires the forget and modify
 * buttons to the parent's click handlers and then calls setupToolbar. onCreate registers this
 * fragment as a listener on its own notifier, and onViewCreated fires that notifier, so the
 * binding in onViewChanged runs only after a view exists. findViewById searches only the stored
 * root, so it returns null before onCreateView and after onDestroyView.
 */
package com.calnelor.app.ojiasns.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswdManagerFragment_ extends PasswdManagerFragment
    implements HasViews, OnViewChangedListener
{

    public PasswdManagerFragment_()
    {
        viewInjector = new OnViewChangedNotifier();
    }

    @Override
    public View findViewById(int i)
    {
        if(rootView == null)
            return null;
        else
            return rootView.findViewById(i);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The swap makes viewInjector the current notifier, so the registration in injectFields
        // attaches this fragment to it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The parent's view takes precedence; the layout is inflated only when the parent returns
        // null.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(rootView == null)
            rootView = layoutinflater.inflate(R.layout.fragment_wallet_passwd_manager, viewgroup, false);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Clearing the root makes findViewById return null once the view is torn down.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Calls onViewChanged on the registered listener, this fragment, now that lookups through
        // rootView can succeed.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        View view = hasViews.findViewById(R.id.forget);
        // A view missing from the layout is skipped instead of throwing; the same holds for modify
        // below.
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    PasswdManagerFragment_.this.onForgetPasswordClick(view1);
                }
            });
        View view1 = hasViews.findViewById(R.id.modify);
        if(view1 != null)
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                    PasswdManagerFragment_.this.onSetPasswordClick(view2);
                }
            });
        // Runs after both click listeners are bound, on every view creation.
        setupToolbar();
    }

    private void injectFields(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    private View rootView;
    private final OnViewChangedNotifier viewInjector;
}
