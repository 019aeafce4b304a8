/*
 * Wires GetCodeActivity to its layout and intent. onCreate registers this activity with
 * viewNotifier, fetches the input method service, copies the extras into the inherited fields,
 * runs the parent's onCreate and then inflates activity_get_code. Setting the content fires
 * onViewChanged, which binds every view field, attaches the submit, pass and phone click handlers,
 * then calls initToolbar and setupViews. Because the extras are read before the layout is set,
 * setupViews always sees the intent's type, typeTo, mobileNo and fillMobileNo values. setIntent
 * re-reads the extras without running setupViews again.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GetCodeActivity_
        extends GetCodeActivity
        implements HasViews, OnViewChangedListener {


    /**
     * This activity's notifier; onCreate makes it current only for the injection phase, so
     * onViewChanged is registered here and nowhere else.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored around injection and the parent's onCreate,
        // so the registration is scoped to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_get_code);
    }

    private void initInjection(Bundle savedInstanceState) {

        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Fetched during injection so inputMethodManager is set before onDestroy uses it to hide
        // the keyboard.
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each content change makes onViewChanged bind views from the layout that
        // was just set.
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, a first (non-repeated) back press is turned into onBackPressed, and
        // the key is still passed to the superclass.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All view fields are bound first, because setupViews at the end reads protocolView,
        // passView, mobileInput and the labels.
        toolbarContainer = (ViewGroup) hasViews.findViewById(R.id.toolbar);
        protocolView = ((TextView) hasViews.findViewById(R.id.protocol));
        fillMobileTip = ((TextView) hasViews.findViewById(R.id.fill_mobile_no_tv));
        mobileLabel = ((TextView) hasViews.findViewById(R.id.mobile_label));
        warnView = ((TextView) hasViews.findViewById(R.id.warn));
        passView = ((TextView) hasViews.findViewById(R.id.pass));
        mobileInput = ((EditText) hasViews.findViewById(R.id.mobile));
        {
            // Submit and phone are looked up only to attach handlers and are not kept in fields; a
            // view missing from the layout simply gets no listener.
            View view = hasViews.findViewById(R.id.submit);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GetCodeActivity_.this.onSubmitClick(view);
                    }
                });
            }
        }
        // passView is both a field used by setupViews and a button whose click goes to
        // onPassClick.
        if (passView != null) {
            passView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetCodeActivity_.this.onPassClick(view);
                }
            });
        }
        {
            View view = hasViews.findViewById(R.id.phone);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GetCodeActivity_.this.onPhoneClick(view);
                    }
                });
            }
        }
        // Views and listeners come first, then initToolbar, then setupViews, which applies the
        // extras read earlier in onCreate.
        initToolbar();
        setupViews();
    }

    private void readIntentExtras() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // Without extras every field keeps its default: type 0, typeTo 0, no number and no bundle.
        if (extras_ == null) {
            return;
        }
        if (extras_.containsKey("fillMobileNo")) {
            fillMobileNo = extras_.getBoolean("fillMobileNo");
        }
        if (extras_.containsKey("typeTo")) {
            typeTo = extras_.getInt("typeTo");
        }
        if (extras_.containsKey("mobileNo")) {
            mobileNo = extras_.getString("mobileNo");
        }
        // If "type" is missing it stays 0, which makes setupViews show the agreement link and keep
        // the default title.
        if (extras_.containsKey("type")) {
            type = extras_.getInt("type");
        }
        if (extras_.containsKey("thirdValues")) {
            thirdValues = extras_.getBundle("thirdValues");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }
}
