/*
 * Creates a Fragment from its class name and shows it under an optional toolbar, passing every
 * launching extra along as the fragment's arguments.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;

public class FragmentActivity extends BaseToolBarActivity {

    String title;
    boolean showToolbar;
    String fragmentClassName;

    public static void start(Activity activity, String title, String className, Bundle bundle) {
        start(activity, title, className, bundle, true);
    }

    /**
     * The caller's bundle is merged after the fixed extras, so a bundle key named title,
     * fragmentClassName or isHave replaces the value set here.
     */
    public static void start(Activity activity, String title, String className, Bundle bundle, boolean isHave) {
        Intent intent = new Intent(activity, FragmentActivity_.class);
        intent.putExtra("title", title);
        intent.putExtra("fragmentClassName", className);
        intent.putExtra("isHave", isHave);
        if(bundle != null){
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Needs title, showToolbar and fragmentClassName to be set beforehand. The fragment class
     * needs a public no-argument constructor; if creating it fails, the error is printed and no
     * fragment is shown.
     */
    void showFragment() {
        setToolbarTitle(title);
        if (!showToolbar) {
            toolbarContainer.setVisibility(View.GONE);
        }

        Fragment fragment = null;
        try {
            fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
        }catch(Exception e){
            e.printStackTrace();
        }

        if (fragment != null) {
            Bundle args = new Bundle();
            if(getIntent() != null && getIntent().getExtras() != null) {
                args.putAll(getIntent().getExtras());
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
        }
    }

}
