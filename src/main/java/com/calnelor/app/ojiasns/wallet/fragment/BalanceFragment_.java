/*
 * Subclass that supplies BalanceFragment's layout, binds its view fields and click handlers, and
 * then hands control to setupViews. During onCreate it installs its own OnViewChangedNotifier and
 * registers itself on it. onCreateView keeps the root view, and onViewCreated fires the notifier,
 * which calls onViewChanged with this fragment as the HasViews. findViewById searches that root,
 * so view lookups work only between onCreateView and onDestroyView.
 */
package com.calnelor.app.ojiasns.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BalanceFragment_
    extends BalanceFragment
    implements HasViews, OnViewChangedListener {


    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // previousNotifier is restored after super.onCreate, so the value swapped in here lasts only for
        // this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs while onViewChangedNotifier_ is installed, so the registration in injectExtras_
        // lands on this fragment's own notifier.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before a root view exists and after onDestroyView() clears it, which is why the binding
        // below null-checks its click targets.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class takes precedence; the wallet layout is inflated only when it
        // returns null.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_wallet_balance, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // The root is cleared before super.onDestroyView(), so lookups return null from then on.
        rootView_ = null;
        super.onDestroyView();
    }

    private void injectExtras_(Bundle args) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, when rootView_ is already set, so the lookups in
        // onViewChanged find the views.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view at that id has the expected type; an id absent from the
        // layout leaves its field null.
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scroll_view));
        obBalanceText = ((TextView) hasViews.findViewById(R.id.ob_balance));
        balanceText = ((TextView) hasViews.findViewById(R.id.balance));
        refreshLayout = ((PtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        View view_ob_balance_text = hasViews.findViewById(R.id.ob_balance_text);
        // A listener is attached only to views present in the layout; a missing view is skipped
        // without error.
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
        // setupViews runs last because it uses scrollView and refreshLayout, which are bound just
        // above.
        setupViews();
    }

}
