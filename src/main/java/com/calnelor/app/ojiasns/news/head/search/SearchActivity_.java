/*
 * Subclass that wires the layout's views into SearchActivity's fields and routes their clicks to
 * its handlers. onCreate installs its own change notifier around super.onCreate so that init_
 * registers this activity as the listener. It then sets the layout, and the setContentView
 * overrides fire the notifier. That runs onViewChanged, which looks up each view, attaches click
 * listeners and ends by calling selectBarTab.
 */
package com.calnelor.app.ojiasns.news.head.search;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.SearchCheckedTextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_
    extends SearchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration in init_ land on this activity's notifier.
        // Restoring the previous notifier afterwards keeps registrations made elsewhere off this
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap is undone. The override still notifies
        // onViewChangedNotifier_, so the field binding happens here.
        setContentView(R.layout.activity_search);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three setContentView overloads notify, so any content change rebinds the fields and runs
     * selectBarTab again.
     */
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
        // Below Eclair, a Back key-down with no repeat calls onBackPressed here. Both branches end
        // in super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view id missing from the layout gives null. The null checks below then skip wiring a
        // listener for it, while the field stays null.
        contentFrame = ((FrameLayout) hasViews.findViewById(R.id.content));
        barTab = ((SearchCheckedTextView) hasViews.findViewById(R.id.bar));
        searchIcon = ((ImageView) hasViews.findViewById(R.id.search));
        wrapper = ((LinearLayout) hasViews.findViewById(R.id.wrapper));
        zuoPinTab = ((SearchCheckedTextView) hasViews.findViewById(R.id.zuoPin));
        personTab = ((SearchCheckedTextView) hasViews.findViewById(R.id.person));
        searchEditText = ((EditText) hasViews.findViewById(R.id.searchEt));
        tieZiTab = ((SearchCheckedTextView) hasViews.findViewById(R.id.tieZi));
        if (personTab!= null) {
            personTab.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SearchActivity_.this.onPersonTabClick(view);
                }

            }
            );
        }
        if (zuoPinTab!= null) {
            zuoPinTab.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SearchActivity_.this.onZuoPinTabClick(view);
                }

            }
            );
        }
        // The back view is only needed for its click handler, so it is not kept in a field.
        View view_back = hasViews.findViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SearchActivity_.this.onBackClick(view);
                }

            }
            );
        }
        if (barTab!= null) {
            barTab.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SearchActivity_.this.onBarTabClick(view);
                }

            }
            );
        }
        if (searchIcon!= null) {
            searchIcon.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SearchActivity_.this.clearSearchText(view);
                }

            }
            );
        }
        if (tieZiTab!= null) {
            tieZiTab.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SearchActivity_.this.onTieZiTabClick(view);
                }

            }
            );
        }
        // Called last because selectBarTab reads barTab, the other tabs and searchEditText, which
        // must be assigned by then.
        selectBarTab();
    }

}
