/*
 * Shows two swipeable pages of list details with a radio-button tab strip kept in step with them.
 * initTabs attaches a two-page adapter whose pages are ListDetailFragment_ instances; a "type"
 * argument tells each page to show all entries or income. initTabs then links the pager and the
 * radio group in both directions through the shared tabId field. Checking a tab moves the pager
 * through updateTabSelection, and swiping a page checks the matching tab. Comparing against tabId
 * stops the two listeners from calling each other without end. viewPager and tabGroup must be
 * assigned before initTabs runs.
 */
package com.calnelor.app.ojiasns.wallet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.wallet.fragment.ListDetailFragment;
import com.calnelor.app.ojiasns.wallet.fragment.ListDetailFragment_;

public class ListDetailActivity extends BaseToolBarActivity {

	ViewPager viewPager;

	RadioGroup tabGroup;

	int tabId;

	void initTabs() {
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// A limit of 2 covers more pages than the adapter's two, so both pages stay alive while
		// either one is shown.
		viewPager.setOffscreenPageLimit(2);

		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (tabId != checkedId) {
					tabId = checkedId;
					updateTabSelection();
				}
			}
		});
		updateTabSelection();
	}

	// Maps the checked radio button to its page, defaulting to the first tab
	private void updateTabSelection() {
		int screenIndex = 0;
		// A tabId of 0 means no tab has been chosen yet, either on a fresh start or with no saved
		// state, so the first tab and page 0 are used.
		if (tabId == 0)
			tabId = R.id.ob_radio;
		if (tabId == R.id.ob_radio)
			screenIndex = 0;
		else if (tabId == R.id.money_radio)
			screenIndex = 1;

		tabGroup.check(tabId);
		viewPager.setCurrentItem(screenIndex, true);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than 1 falls back to the first tab. Checking a tab that equals
			// tabId is ignored by the radio listener.
			if (position == 0)
				tabId = R.id.ob_radio;
			else if (position == 1)
				tabId = R.id.money_radio;
			else
				tabId = R.id.ob_radio;
			tabGroup.check(tabId);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private class TabPagerAdapter extends FragmentStatePagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			Bundle data = new Bundle();
			// pos 0 maps to TYPE_ALL and pos 1 maps to TYPE_INCOME. Any other position leaves the
			// bundle with no "type" entry.
			switch (pos) {
			case 0:
				data.putInt("type", ListDetailFragment.TYPE_ALL);
				break;
			case 1:
				data.putInt("type", ListDetailFragment.TYPE_INCOME);
				break;
			default:
				break;
			}

			Fragment fragment = new ListDetailFragment_();

			fragment.setArguments(data);

			return fragment;
		}

		@Override
		public int getCount() {
			// Must agree with the two cases handled in getItem and onPageSelected.
			return 2;
		}
		
	}
}
