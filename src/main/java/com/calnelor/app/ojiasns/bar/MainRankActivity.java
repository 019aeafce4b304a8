/*
 * Shows three ranking pages in a pager that is switched through a radio group, and logs a
 * page-view event for the page selected. startWithTab launches MainRankActivity_ with authorId and
 * tab extras; that subclass fills the view fields and then calls setupTabs, which installs the
 * adapter and listener and opens the requested page through refreshTab. selectedTabId holds a
 * radio button id, not a page index, and refreshTab converts it.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.bar.fragment.FlowerRankFragment;
import com.calnelor.app.ojiasns.bar.fragment.RongyuRankFragment;
import com.calnelor.app.ojiasns.bar.fragment.ShouhuRankFragment;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;

public class MainRankActivity extends BaseToolBarActivity {
    NonMotionViewPager viewPager;

    RadioGroup tabGroup;


    long authorId;

    /**
     * Expected to be a radio button id such as R.id.shouhu_radio rather than a page index, since
     * setupTabs copies it into selectedTabId; 0 means no preset page.
     */
    int tab;


    /**
     * 选中的tab
     */
    int selectedTabId;

    /**
     * Starts the underscore subclass, since only it reads these extras and binds the views.
     */
    public static void startWithTab(Activity activity, long authorId, int tab) {
        Intent intent = new Intent(activity, MainRankActivity_.class);
        intent.putExtra("authorId", authorId);
        intent.putExtra("tab", tab);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, long authorId) {
        startWithTab(activity, authorId, 0);
    }

    void setupTabs() {
        viewPager.setAdapter(new RankPagerAdapter(getSupportFragmentManager()));
        // A limit of 3 is at least the page count minus one, so all three pages stay created while
        // switching.
        viewPager.setOffscreenPageLimit(3);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // refreshTab calls tabGroup.check, which fires this listener again with the same
                // id; the equality test keeps that repeat from refreshing a second time.
                if (selectedTabId != checkedId) {
                    selectedTabId = checkedId;
                    refreshTab();
                }
            }
        });
        // With tab 0, as start passes, no page is chosen here: the pager stays on item 0 and only
        // the first page's event is logged.
        if (tab != 0) {
            selectedTabId = tab;
            refreshTab();
        } else {
            LogEntry.log("honorcharts", "userid=" + authorId);
        }
    }

    private void refreshTab() {
        // Example: R.id.flower_radio gives index 2 and logs flowerchartsweekly; 0 falls back to
        // the first radio, and any other id keeps index 0.
        if (selectedTabId == 0) {
            selectedTabId = R.id.rongyu_radio;
        }
        int index = 0;

        if (selectedTabId == R.id.rongyu_radio) {
            LogEntry.log("honorcharts", "userid=" + authorId);
        } else if (selectedTabId == R.id.shouhu_radio) {
            LogEntry.log("guardiancharts", "userid=" + authorId);
            index = 1;
        } else if (selectedTabId == R.id.flower_radio) {
            LogEntry.log("flowerchartsweekly", "userid=" + authorId);
            index = 2;
        }

        tabGroup.check(selectedTabId);
        viewPager.setCurrentItem(index, true);
    }

    void onToolbarBack(View v) {
        onBackPressed();
    }

    private class RankPagerAdapter extends FragmentStatePagerAdapter {

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new fragment and a new Bundle carrying authorId; positions run 0
            // to 2 because getCount returns 3.
            Fragment fragment = null;
            Bundle arguments = new Bundle();
            arguments.putLong("authorId", authorId);
            switch (position) {
                case 0:
                    fragment = RongyuRankFragment.newInstance();
                    break;
                case 1:
                    fragment = ShouhuRankFragment.newInstance();
                    break;
                case 2:
                    fragment = FlowerRankFragment.newInstance();
                    break;
            }
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
