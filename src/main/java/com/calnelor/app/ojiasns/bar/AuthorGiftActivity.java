/*
 * Hosts the gift list of one author: showGiftFragment builds a fragment for authorId and replaces
 * whatever fills fragment_content.
 */
package com.calnelor.app.ojiasns.bar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.fragment.AuthorGiftFragment;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;

public class AuthorGiftActivity extends BaseToolBarActivity {

    long authorId;

    /**
     * authorId must already be set, because it is read when the fragment is built.
     */
    void showGiftFragment() {
        Fragment fragment = AuthorGiftFragment.newInstance(authorId);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_content, fragment).commit();
    }
}
