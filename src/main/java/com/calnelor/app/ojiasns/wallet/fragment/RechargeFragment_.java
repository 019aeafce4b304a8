/*
 * Recharge screen built on RechargeFragment: if the parent supplies no view it inflates the
 * recharge layout, and once the view exists it binds amountInput, wires the recharge button to
 * submitRecharge and attaches the Enter-key handler. The notifier registered during onCreate is
 * fired from onViewCreated, which triggers this binding.
 */
package com.calnelor.app.ojiasns.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RechargeFragment_ extends RechargeFragment
    implements HasViews, OnViewChangedListener
{

    public RechargeFragment_()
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
        // Makes viewInjector current so injectFields registers this fragment on it, then restores
        // the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        // Inflation happens only when the parent returns no view.
        if(rootView == null)
            rootView = layoutinflater.inflate(R.layout.fragment_wallet_recharge, viewgroup, false);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Clearing the root makes findViewById return null after the view is gone.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Must be assigned before bindEnterKey below, which sets a key listener on this field.
        amountInput = (EditText)hasViews.findViewById(R.id.amount);
        View view = hasViews.findViewById(R.id.recharge_btn);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    RechargeFragment_.this.submitRecharge(view1);
                }
            });
        // Order matters: this uses amountInput, assigned at the top of this method.
        bindEnterKey();
    }

    private void injectFields(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    private View rootView;
    private final OnViewChangedNotifier viewInjector;
}
