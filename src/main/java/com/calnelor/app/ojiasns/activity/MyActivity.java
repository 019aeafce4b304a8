/*
 * Shows MyFragment, created with flag 1 where the home tab uses 0, on a screen of its own. The
 * toolbar is hidden after its title is set.
 */
package com.calnelor.app.ojiasns.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.fragment.MyFragment;

public class MyActivity  extends BaseToolBarActivity {

    void setupFragment(){
        setToolbarTitle("我的");
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fragment_content,MyFragment.newInstance(1));//传一个标记
        transaction.commit();
    }
}
