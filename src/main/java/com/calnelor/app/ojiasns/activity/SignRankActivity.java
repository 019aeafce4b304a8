/*
 * Shows three sign-rank lists in a ViewPager kept in step with a RadioGroup of tabs. start passes
 * authorId, barId and a tab value as extras; the tab value is used as a radio-button view id, not
 * as a page index. setupViews attaches the pager adapter and two listeners. The shared
 * selectedTabId field is what stops each listener from re-triggering the other.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.fragment.SignRankFragment;

public class SignRankActivity extends BaseActivity {
    ViewPager viewPager;
    RadioGroup tabGroup;

    long authorId;
    long barId;
    int initialTab;

    /**
     * Id of the checked radio button; 0 means none is chosen yet, and updateTabSelection turns
     * that into the rongyu tab.
     */
    int selectedTabId;

    public static void start(Activity activity, long authorId, long barId, int tab) {
        Intent i = new Intent(activity, SignRankActivity_.class);
        i.putExtra("authorId", authorId);
        i.putExtra("barId", barId);
        i.putExtra("tab", tab);
        activity.startActivity(i);
    }

    /**
     * Opens with tab 0, which setupViews treats as no initial tab, so the pager stays on its first
     * page.
     */
    public static void start(Activity activity, long authorId, long barId) {
        start(activity, authorId, barId, 0);
    }

    void setupViews() {
        viewPager.setAdapter(new SignRankPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Relies on the RadioGroup's children being in page order. selectedTabId is
                // updated before setChecked, so the checked-change listener sees the same id and
                // does not call updateTabSelection again.
                RadioButton tab = (RadioButton) tabGroup.getChildAt(position);
                if (tab != null) {
                    selectedTabId = tab.getId();
                    tab.setChecked(true);
                }
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (selectedTabId != i) {
                    selectedTabId = i;
                    updateTabSelection();
                }
            }
        });
        // A nonzero tab extra overrides any selectedTabId restored from saved state.
        if (initialTab != 0) {
            selectedTabId = initialTab;
            updateTabSelection();
        }
    }

    /**
     * Maps the selected id to a page; for example, shouhu_radio gives page 1. An id matching none
     * of the three radios is still checked but leaves the pager on page 0.
     */
    private void updateTabSelection() {
        int currentTab = 0;
        if (selectedTabId == 0) {
            selectedTabId = R.id.rongyu_radio;
        }

        if (selectedTabId == R.id.rongyu_radio) {
            currentTab = 0;
        } else if (selectedTabId == R.id.shouhu_radio) {
            currentTab = 1;
        } else if (selectedTabId == R.id.flower_radio) {
            currentTab = 2;
        }

        tabGroup.check(selectedTabId);
        viewPager.setCurrentItem(currentTab, true);
    }

    void onBackClick(View v) {
        onBackPressed();
    }

    private class SignRankPagerAdapter extends FragmentStatePagerAdapter {

        public SignRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Every page gets the same barId; positions 0, 1 and 2 get type 1, 2 and 3
            // respectively.
            args.putLong("barId", barId);
            int type = 1;
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = SignRankFragment.newInstance();
                    break;
                case 1:
                    fragment = SignRankFragment.newInstance();
                    type = 2;
                    break;
                case 2:
                    fragment = SignRankFragment.newInstance();
                    type = 3;
                    break;
            }
            args.putInt("type", type);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
