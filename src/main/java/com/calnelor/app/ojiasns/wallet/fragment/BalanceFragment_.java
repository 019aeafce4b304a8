package com.calnelor.app.ojiasns.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Subclass that inflates fragment_wallet_balance, binds views by id and wires the three click
 * handlers before setupViews runs.
 */
public final class BalanceFragment_
    extends BalanceFragment
    implements org.androidannotations.api.b.a, org.androidannotations.api.b.b {


    private View rootView_;
    private final org.androidannotations.api.b.c onViewChangedNotifier_ = new org.androidannotations.api.b.c();

    @Override
    public void a(Bundle savedInstanceState) {
        // previousNotifier is restored after super.a, so the value swapped in here lasts only for
        // this call.
        org.androidannotations.api.b.c previousNotifier = org.androidannotations.api.b.c.a(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.a(savedInstanceState);
        org.androidannotations.api.b.c.a(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before a root view exists and after f() clears it, which is why the binding
        // below null-checks its click targets.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by super takes precedence; the wallet layout is inflated only as a
        // fallback.
        rootView_ = super.a(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_wallet_balance, container, false);
        }
        return rootView_;
    }

    @Override
    public void f() {
        // The root is cleared before super.f(), so lookups return null from then on.
        rootView_ = null;
        super.f();
    }

    private void injectExtras_(Bundle args) {
        org.androidannotations.api.b.c.a((org.androidannotations.api.b.b) this);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        // All fields are assigned before setupViews, which relies on scrollView and refreshLayout
        // being set.
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scroll_view));
        obBalanceText = ((TextView) hasViews.findViewById(R.id.ob_balance));
        balanceText = ((TextView) hasViews.findViewById(R.id.balance));
        refreshLayout = ((PtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        View view_ob_balance_text = hasViews.findViewById(R.id.ob_balance_text);
        // A layout without this id simply gets no recharge handler instead of throwing.
        if (view_ob_balance_text!= null) {
            view_ob_balance_text.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRechargeClick(view);
                }
            });
        }
        View view_record_text = hasViews.findViewById(R.id.record_text);
        if (view_record_text!= null) {
            view_record_text.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRecordClick(view);
                }
            });
        }
        View view_password_text = hasViews.findViewById(R.id.password_text);
        if (view_password_text!= null) {
            view_password_text.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPasswordClick(view);
                }
            });
        }
        setupViews();
    }

}
