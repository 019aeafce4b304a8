package com.calnelor.app.ojiasns.base.activity;

import android.app.Activity;
import android.view.View;

import com.brilavia.android.base.utils.ui.BaseFragmentActivity;

/**
 * Base of the app's screens: the base library's fragment activity (back button handler, close
 * broadcast, resume and pause hooks), with support fragments.
 */
public class BaseActivity extends BaseFragmentActivity {

    /** This screen, for code shared with fragments. */
    public Activity getActivity() {
        return this;
    }

    /**
     * Non-generic, as the generated screens' HasViews declares it (Activity's became generic in API 26).
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
