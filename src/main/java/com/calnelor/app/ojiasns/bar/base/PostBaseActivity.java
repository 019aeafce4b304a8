package com.calnelor.app.ojiasns.bar.base;

import android.view.inputmethod.InputMethodManager;

import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;

/**
 * Base of the post screens (detail and comments), whose fragment sits in fragment_content under
 * the toolbar; the generated subclass sets inputMethodManager.
 */
public abstract class PostBaseActivity extends BaseToolBarActivity {

    protected InputMethodManager inputMethodManager;
}
