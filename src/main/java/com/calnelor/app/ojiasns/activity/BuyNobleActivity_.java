/*
 * Subclass of BuyNobleActivity that binds its views, wires the empty button, and saves and
 * restores the two ids. onCreate swaps in its own OnViewChangedNotifier around init_ and
 * super.onCreate, then sets the layout. Each setContentView override fires onViewChanged, which
 * assigns the view fields and only then runs initToolbar and initData, so the grids exist before
 * their adapters are set.
 */
package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BuyNobleActivity_
    extends BuyNobleActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this activity with its own notifier; the previous notifier
        // is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so screenWidth and the PayManager and EventBus
        // registrations are in place when onViewChanged runs initData.
        setContentView(R.layout.activity_buy_noble);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A null bundle on first launch leaves both ids at 0.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5, a first back press is also forwarded to onBackPressed, and the
        // key still goes on to super.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        emptyButton = ((Button) hasViews.findViewById(R.id.emptyBtn));
        specGrid = ((GridView) hasViews.findViewById(R.id.gridSpec));
        contentWrapper = ((LinearLayout) hasViews.findViewById(R.id.contentWrapper));
        jueGrid = ((GridView) hasViews.findViewById(R.id.gridJue));
        // If the layout has no emptyBtn the listener is skipped; otherwise a click reloads the
        // ranks.
        if (emptyButton!= null) {
            emptyButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyNobleActivity_.this.reload();
                }

            }
            );
        }
        initToolbar();
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both ids are saved so restoreSavedInstanceState_ can read them back on recreation.
        savedInstanceState.putLong("barId", barId);
        savedInstanceState.putLong("authorId", authorId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            barId = savedInstanceState.getLong("barId");
            authorId = savedInstanceState.getLong("authorId");
        }
    }

}
