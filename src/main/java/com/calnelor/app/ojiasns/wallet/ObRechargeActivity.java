/*
 * Hosts the recharge screen: showRechargeFragment puts the fragment returned by
 * ObRechargeFragment.newInstance into fragment_content and replaces any fragment already there.
 */
package com.calnelor.app.ojiasns.wallet;

import android.support.v4.app.FragmentTransaction;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.wallet.fragment.ObRechargeFragment;

public class ObRechargeActivity extends BaseToolBarActivity {

    void showRechargeFragment() {
		/* Create a new Fragment to be placed in the activity layout */
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		android.support.v4.app.Fragment fragment = ObRechargeFragment.newInstance();
		transaction.replace(R.id.fragment_content, fragment);
		// commit schedules the replacement and does not apply it immediately.
		transaction.commit();
	}
	
}
