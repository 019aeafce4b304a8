/*
 * Hosts the bookshelf list. start launches the wiring subclass, and initViews sets the title, adds
 * a menu icon with no listener, and places the fragment from
 * BookShelfFragment.setupToolbarScrollToTop into fragment_content.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.fragment.BookShelfFragment;

/**
 * 书架
 *
 */
public class BookShelfActivity extends BaseToolBarActivity {

    public static void start(Activity activity) {
        // Starts BookShelfActivity_ rather than this class, because only the subclass sets the
        // layout and calls initViews.
        activity.startActivity(new Intent(activity, BookShelfActivity_.class));
    }

    void initViews() {
        setToolbarTitle("我的书架");
        addMenuImage(R.id.my_booklist_menu,R.drawable.selector_my_booklist_delete,null);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, BookShelfFragment.setupToolbarScrollToTop());
        transaction.commit();

    }

}
