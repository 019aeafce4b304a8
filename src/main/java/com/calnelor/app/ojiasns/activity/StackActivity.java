/*
 * Hosts a StackFragment in the fragment_content container. start opens the StackActivity_
 * subclass, which inflates the layout and calls showStackFragment once views are bound.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.bookstack.fragment.StackFragment;

public class StackActivity extends BaseToolBarActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StackActivity_.class));
    }

    void showStackFragment() {
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        // StackFragment reads its "categoryid" argument; none chosen here (0) lists every category.
        Fragment fragment = StackFragment.setupToolbarScrollToTop();
        // The fragment gets a non-null but empty argument bundle, and replace drops whatever
        // fragment the container held.
        fragment.setArguments(new Bundle());
        fragmentManager.replace(R.id.fragment_content, fragment);
        fragmentManager.commit();
    }
}
