package com.calnelor.app.ojiasns.activity;

/**
 * The fragment container of FragmentActivity drawn in a window that reaches under the system
 * bars (layout activity_fragment_system_window); FragmentActivity2SystemWindow_ fills its fields.
 */
public class FragmentActivity2SystemWindow extends FragmentActivity {
}
