/*
 * Hosts three ranking pages in a ViewPager with a matching row of radio tabs. Each page is a
 * RongyuRankChildFragment given this fragment's authorId and a type of 1, 2 or 3. tabId carries
 * the selection both ways: a tab click moves the pager through syncTabSelection, and a page swipe
 * checks the matching tab through the page listener. The fragment has no list of its own, so
 * loadData and createAdapter do nothing.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;

import org.androidannotations.annotations.UiThread;

public class RongyuRankFragment extends BaseRefreshFragment {
    ViewPager viewPager;
    long authorId;
    RadioGroup tabGroup;
    int tabId;

    public RongyuRankFragment() {
        // The hint is cleared from the constructor, before the fragment is attached.
        setUserVisibleHint(false);
    }

    public static Fragment newInstance() {
        return new RongyuRankFragment_();
    }

    /**
     * RongyuRankFragment_ overrides this method to post the real setup to the main thread.
     */
    @UiThread
    void setupPager() {
        viewPager.setAdapter(new RankPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    protected void initView() {
        setupPager();
        // Listeners go on each child rather than on the RadioGroup, and only clicks on RadioButton
        // children change the tab.
        for (int i = 0; i < tabGroup.getChildCount(); ++i) {
            tabGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof RadioButton) {
                        tabId = v.getId();
                        syncTabSelection();
                    }
                }
            });
        }
    }

    private void syncTabSelection() {
        // A tabId of 0 means nothing has been chosen yet, so the first tab is used.
        if (tabId == 0)
            tabId = R.id.week_radio;
        int position = 0;
        // Maps tabs to pages: week to 0, previous week to 1, total to 2. Any other id keeps page
        // 0.
        if (tabId == R.id.week_radio) {
            position = 0;
        } else if (tabId == R.id.prev_week_radio) {
            position = 1;
        } else if (tabId == R.id.total_radio) {
            position = 2;
        }
        tabGroup.check(tabId);
        // Scrolls with animation. Checking the tab programmatically here does not fire the click
        // listeners above, so this cannot loop.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    protected void loadData(String keyword, boolean loadMore) {
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return null;
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // This is the reverse of the mapping in syncTabSelection; any position outside 0 to 2
            // falls back to the week tab.
            if (position == 0) {
                tabId = R.id.week_radio;
            } else if (position == 1) {
                tabId = R.id.prev_week_radio;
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

    private class RankPagerAdapter extends FragmentStatePagerAdapter {

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each call builds a new page. For example, i = 2 gives type 3, which the child sends
            // to the server as type 0.
            Bundle args = new Bundle();
            Fragment fragment = null;
            args.putLong("authorId", authorId);
            switch (i) {
                case 0:
                    fragment = RongyuRankChildFragment.newInstance();
                    args.putInt("type", 1);
                    break;
                case 1:
                    fragment = RongyuRankChildFragment.newInstance();
                    args.putInt("type", 2);
                    break;
                case 2:
                    fragment = RongyuRankChildFragment.newInstance();
                    args.putInt("type", 3);
                    break;
            }
            // getCount fixes the count at 3, so i always lands in one of the cases above.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
