/*
 * Hosts three flower ranking pages in a ViewPager and keeps a RadioGroup of tabs in step with it.
 * Tab clicks go through updateTabSelection, which logs an event, checks the button and moves the
 * pager. Page swipes go through MyOnPageChangeListener, which only checks the matching button.
 * tabId is shared by both paths, and the adapter builds each page with the author and book ids
 * plus a type of 1, 2 or 3.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.brilavia.android.base.modules.PageBaseFragment;

import org.androidannotations.annotations.UiThread;

public class FlowerRankFragment extends PageBaseFragment {
    ViewPager viewPager;

    RadioGroup tabGroup;

    /**
     * authorId and bookId are copied into every page's arguments, so they must be set before the
     * adapter's first getItem.
     */
    long authorId;

    long bookId;

    /**
     * Id of the checked radio button; 0 means none and is treated as the week tab.
     */
    int tabId;

    public static PageBaseFragment newInstance() {
        return new FlowerRankFragment_();
    }

    @UiThread
    void setupViewPager() {
        viewPager.setAdapter(new FlowerRankPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    protected void setupViews() {
        setTitle("送花排行");
        setupViewPager();
        // Listeners go on each child, but only RadioButton clicks change the tab.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            tabGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof RadioButton) {
                        tabId = v.getId();
                        updateTabSelection();
                    }
                }
            });
        }
    }

    //点击tab时调用此方法，选中tab并切换到对应页面
    private void updateTabSelection() {
        // Example: a tabId of month_radio logs the monthly event and gives index 1, whose page was
        // built with type 2.
        int index = 0;
        if (tabId == 0) {
            tabId = R.id.week_radio;
        }

        if (tabId == R.id.week_radio) {
            LogEntry.log("flowerchartsweekly");
        } else if (tabId == R.id.month_radio) {
            LogEntry.log("flowerchartsmonthly");
            index = 1;
        } else if (tabId == R.id.total_radio) {
            LogEntry.log("flowerchartsall");
            index = 2;
        }
        tabGroup.check(tabId);
        // Moving the pager also fires onPageSelected, which sets the same tabId again.
        viewPager.setCurrentItem(index, true);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                tabId = R.id.week_radio;
            } else if (position == 1) {
                tabId = R.id.month_radio;
            } else if (position == 2) {
                tabId = R.id.total_radio;
            } else {
                tabId = R.id.week_radio;
            }
            tabGroup.check(tabId);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class FlowerRankPagerAdapter extends FragmentStatePagerAdapter {

        public FlowerRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Each call builds a fresh fragment; FragmentStatePagerAdapter may call this again for
            // a page it destroyed.
            args.putLong("authorId", authorId);
            args.putLong("bookId", bookId);
            Fragment fragment = FlowerRankChildFragment.setupToolbarScrollToTop();
            switch (position) {
                case 0:
                    args.putInt("type", 1);
                    break;
                case 1:
                    args.putInt("type", 2);
                    break;
                case 2:
                    args.putInt("type", 3);
                    break;
                default:
                    break;
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
