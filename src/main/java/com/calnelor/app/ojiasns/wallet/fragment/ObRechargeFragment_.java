package com.calnelor.app.ojiasns.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.b.b;

/**
 * Subclass that inflates fragment_wallet_ob_recharge, binds the views by id and then runs
 * initViews.
 */
public final class ObRechargeFragment_
    extends ObRechargeFragment
    implements org.androidannotations.api.b.a, b {


    private View rootView_;
    private final org.androidannotations.api.b.c onViewChangedNotifier_ = new org.androidannotations.api.b.c();

    @Override
    public void a(Bundle savedInstanceState) {
        // previousNotifier is restored after super.a, so the swap holds only during this call.
        org.androidannotations.api.b.c previousNotifier = org.androidannotations.api.b.c.a(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.a(savedInstanceState);
        org.androidannotations.api.b.c.a(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.a(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            // Inflated only when super supplies no view.
            rootView_ = inflater.inflate(R.layout.fragment_wallet_ob_recharge, container, false);
        }
        return rootView_;
    }

    @Override
    public void f() {
        // Clearing the root first makes findViewById return null from here on.
        rootView_ = null;
        super.f();
    }

    private void injectExtras_(Bundle args) {
        org.androidannotations.api.b.c.a((b) this);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        coinListLayout = (LinearLayout) hasViews.findViewById(R.id.list_layout);
        amountInput = (EditText) hasViews.findViewById(R.id.amount);
        accountText = (TextView) hasViews.findViewById(R.id.account);
        scrollView = (ScrollView) hasViews.findViewById(R.id.scroll_view);
        balanceText = (TextView) hasViews.findViewById(R.id.balance);
        refreshLayout = (PtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        // Runs last, because initViews uses scrollView and refreshLayout.
        initViews();
    }

}
