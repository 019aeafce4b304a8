/*
 * Subclass that gives ObRechargeFragment its recharge layout and binds its view fields before
 * initViews runs. onCreate swaps in this fragment's notifier and registers the fragment on it
 * before super.onCreate. onViewCreated fires that notifier, and onViewChanged reads each field
 * from the root view kept by onCreateView. View lookups return null before onCreateView and after
 * onDestroyView.
 */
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObRechargeFragment_
    extends ObRechargeFragment
    implements HasViews, OnViewChangedListener {


    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // previousNotifier is restored after super.onCreate, so the swap holds only during this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            // Inflated only when the base class returns no view.
            rootView_ = inflater.inflate(R.layout.fragment_wallet_ob_recharge, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        rootView_ = null;
        super.onDestroyView();
    }

    private void injectExtras_(Bundle args) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so rootView_ is set when onViewChanged looks up ids.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view at that id has that type; an id absent from the layout leaves
        // its field null.
        coinListLayout = (LinearLayout) hasViews.findViewById(R.id.list_layout);
        amountInput = (EditText) hasViews.findViewById(R.id.amount);
        accountText = (TextView) hasViews.findViewById(R.id.account);
        scrollView = (ScrollView) hasViews.findViewById(R.id.scroll_view);
        balanceText = (TextView) hasViews.findViewById(R.id.balance);
        refreshLayout = (PtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        // initViews comes last because it uses scrollView and refreshLayout.
        initViews();
    }

}
