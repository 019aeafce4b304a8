/*
 * Supplies the three pages of the head ViewPager, creating each page fragment on demand, with a
 * title for each position.
 */
package com.calnelor.app.ojiasns.news.head;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calnelor.app.ojiasns.news.head.bar.BarRecomFragment;
import com.calnelor.app.ojiasns.news.head.mybar.MyBarFragment;
import com.calnelor.app.ojiasns.news.head.sug.SuggestFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 yields BarRecomFragment, 1 yields SuggestFragment via
        // setupToolbarScrollToTop, and any other position yields MyBarFragment. The count of 3
        // must match the three tabs HeadFragment styles.
        return position == 0 ? BarRecomFragment.newInstance() : position==1?SuggestFragment.setupToolbarScrollToTop() : MyBarFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same order, and any position above 1 gets the third title.
        if (position==0){
            return "吧推荐";
        } else if (position==1){
            return "推荐";
        } else{
            return "我的吧";
        }

    }

}
