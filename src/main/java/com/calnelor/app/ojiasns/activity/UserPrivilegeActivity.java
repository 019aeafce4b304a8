/*
 * Hosts the privilege fragment under a toolbar. start opens the UserPrivilegeActivity_ subclass,
 * whose view callback calls showPrivilegeFragment.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.fragment.UserPrivilegeFragment_;

public class UserPrivilegeActivity extends BaseToolBarActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserPrivilegeActivity_.class));
    }

    void showPrivilegeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        UserPrivilegeFragment_ fragment = new UserPrivilegeFragment_();
        // Each call creates a new fragment instance, which replaces whatever fragment_content held
        // and is committed at once.
        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment).commit();
    }
}
