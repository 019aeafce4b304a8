/*
 * Opens a catalog screen for one book and fills it with a menu fragment. The static starters pack
 * book, chapter, bar and mode into extras for the concrete subclass, which copies them into the
 * package-private fields, applies the theme here in onCreate and calls addMenuFragment once the
 * layout is set.
 */
package com.calnelor.app.ojiasns.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.viewer.fragment.ReadMenuFragment_;
import com.calnelor.app.ojiasns.viewer.helper.ViewerSettings;

public class CatalogActivity extends BaseActivity {

    long bookId;

    long chapterId;

    int mode;

    long barId;

    public static void start(Activity activity, long bookId, long chapterId, long barId) {
        // Mode 1 is used when the caller does not choose one.
        startWithMode(activity, bookId, chapterId, barId, 1);
    }

    public static void startWithMode(Activity activity, long bookId, long chapterId, long barId, int mode) {
        Intent intent = new Intent(activity, CatalogActivity_.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("barId", barId);
        intent.putExtra("mode", mode);
        // With CLEAR_TOP, an existing catalog in the task has the activities above it removed
        // instead of another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set after super.onCreate but before the subclass calls setContentView, so
        // the inflated layout still uses it; color mode 1 gives dark, any other value light.
        if (ViewerSettings.getColorMode() == 1){
            setTheme(R.style.Read_Catalog_Theme_Dark);
        }else {
            setTheme(R.style.Read_Catalog_Theme_Light);
        }
    }

    void addMenuFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ReadMenuFragment_ fragment = new ReadMenuFragment_();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.bookId = bookId;
        fragment.barId = barId;
        fragment.sourceType = -1;
        fragment.setArguments(args);
        // replace swaps out whatever R.id.contain already holds, so a second call does not stack
        // two menus.
        transaction.replace(R.id.contain, fragment);
        transaction.commit();
    }

}
