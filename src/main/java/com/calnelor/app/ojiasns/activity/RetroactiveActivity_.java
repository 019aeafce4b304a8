/*
 * Subclass that binds the retroactive sign-in layout's views and clicks to the parent's fields and
 * methods. onCreate puts its own notifier in place while the parent's onCreate runs, restores the
 * previous one, then sets the content view. Every setContentView variant then calls onViewChanged.
 * That method finds the views and wires the arrows, fill button, noble image and rank view. Only
 * after that does it run initToolbar and initData, since both read the bound views.
 */
package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.MonthView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 补签
 */
public final class RetroactiveActivity_
        extends RetroactiveActivity
        implements HasViews, OnViewChangedListener {

    
    /**
     * Holds this activity as its listener once initInjections runs; calling notifyViewChanged on
     * it drives onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While the parent's onCreate runs, registrations made through the static notifier in
        // initInjections go into this instance's notifier. The previous notifier is restored right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the parent's onCreate fires onViewChanged, and through it
        // initData.
        setContentView(R.layout.activity_retroactive);
    }
    
    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinding after each content change keeps the fields pointing at views of the current
        // layout.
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
        // On SDK levels below 5, a first, non-repeated Back press goes to onBackPressed; the key
        // is passed to the parent in every case.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // toolbarContainer is read later by initToolbar.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        needCardCountTv = ((TextView) hasViews.findViewById(R.id.need_card_count_tv));
        hadCardCountTv = ((TextView) hasViews.findViewById(R.id.had_card_count_tv));
        registrationExplainTv = ((TextView) hasViews.findViewById(R.id.registration_explain_tv));
        monthView = ((MonthView) hasViews.findViewById(R.id.monthView));
        registrationRankTv = ((TextView) hasViews.findViewById(R.id.registration_rank_tv));
        monthsTv = ((TextView) hasViews.findViewById(R.id.months_tv));
        subRegistrationDaysTv = ((TextView) hasViews.findViewById(R.id.sub_registration_days_tv));
        rightArrow = ((ImageView) hasViews.findViewById(R.id.right_arrow));
        buyNobleIv = ((ImageView) hasViews.findViewById(R.id.buy_noble_iv));
        registrationBtn = ((Button) hasViews.findViewById(R.id.registration_btn));
        leftArrow = ((ImageView) hasViews.findViewById(R.id.left_arrow));

        // The rank view has no field of its own; its click shares onRankClick with the toolbar
        // menu icon that initData adds.
        View view_registration_rank = hasViews.findViewById(R.id.registration_rank_rank);
        if (view_registration_rank!= null) {
            view_registration_rank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RetroactiveActivity_. this.onRankClick(view);
                }
            });
        }

        // Each listener is attached only if its view exists in the layout, so a missing id leaves
        // that action unwired rather than throwing.
        if (rightArrow!= null) {
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RetroactiveActivity_. this.rightArrow();
                }
            });
        }

        if (buyNobleIv!= null) {
            buyNobleIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RetroactiveActivity_. this.buyNobleIv();
                }
            });
        }

        if (registrationBtn!= null) {
            registrationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RetroactiveActivity_. this.registrationBtn();
                }
            });
        }

        if (leftArrow!= null) {
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RetroactiveActivity_. this.leftArrow();
                }
            });
        }

        // Runs after every lookup above, because initData dereferences monthsTv, monthView and the
        // other bound fields.
        initToolbar();
        initData();
    }
}
