/*
 * Shows a nickname or description editing fragment under a toolbar titled by the caller. start
 * passes the title and the edit type, the type under the "profile" key, which the subclass reads
 * back into editType. showEditFragment then picks the fragment.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.fragment.UserEditDescFragment_;
import com.calnelor.app.ojiasns.fragment.UserEditNickFragment_;

public class UserEditActivity extends BaseToolBarActivity {
    String title;
    String editType;

    public static void start(Activity activity, String title, String editType) {
        Intent intent = new Intent(activity, UserEditActivity_.class);
        intent.putExtra("title", title);
        intent.putExtra("profile", editType);
        activity.startActivity(intent);
    }

    void showEditFragment() {
        // An empty or null title leaves the toolbar title as initToolbar set it.
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = null;
        if (!TextUtils.isEmpty(editType)) {
            if (editType.equals("nick")) {
                fragment = new UserEditNickFragment_();
            } else if (editType.equals("desc")) {
                fragment = new UserEditDescFragment_();
            }
        }
        // Only "nick" and "desc" match; any other or empty editType commits no transaction and
        // leaves the container unchanged.
        if (fragment != null) {
            fragmentManager.replace(R.id.fragment_content, fragment);
            fragmentManager.commit();
        }
    }
}
