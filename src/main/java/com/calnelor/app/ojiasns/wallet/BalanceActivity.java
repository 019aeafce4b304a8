/*
 * Hosts a balance screen: showBalanceFragment puts a new BalanceFragment_ into the
 * fragment_content container and replaces any fragment already there.
 */
package com.calnelor.app.ojiasns.wallet;

import android.support.v4.app.FragmentManager;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.wallet.fragment.BalanceFragment_;

public class BalanceActivity extends BaseToolBarActivity {

	void showBalanceFragment() {
		FragmentManager fm = getSupportFragmentManager();

		BalanceFragment_ fragment = new BalanceFragment_();

		// A new instance is built on each call, so a second call swaps out the first fragment
		// instead of adding another.
		fm.beginTransaction().replace(R.id.fragment_content, fragment).commit();
	}

}
