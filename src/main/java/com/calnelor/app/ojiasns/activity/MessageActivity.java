/*
 * Shows the message screen as three swipeable pages: chat, reply and mentions. A SmartTabLayout
 * draws the page titles over them. setupViewPager needs viewPager and tabLayout to be assigned
 * first, which MessageActivity_ does.
 */
package com.calnelor.app.ojiasns.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.fragment.ChatFragment_;
import com.calnelor.app.ojiasns.fragment.MarkMeFragment_;
import com.calnelor.app.ojiasns.fragment.ReplyFragment_;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MessageActivity extends BaseToolBarActivity{

    ViewPager viewPager;

    SmartTabLayout tabLayout;

    void setupViewPager(){
        // The adapter is set before tabLayout.setViewPager, so the tab strip can read the page
        // count and titles from it.
        final MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int value) {
            }

            @Override
            public void onPageScrollStateChanged(int value) {
            }

        });
    }

    /**
     * Position 0 is chat, 1 is reply, and any other position is the mentions page. getPageTitle
     * uses the same mapping, so the two methods must be kept in step with each other and with the
     * count of 3.
     */
    class MessagePagerAdapter extends FragmentStatePagerAdapter{
        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new ChatFragment_();
            }else if(position == 1){
                return  new ReplyFragment_();
            }else {
                return  new MarkMeFragment_();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0){
                return "聊天";
            }else if(position == 1){
                return "回复";
            }else {
                return "@我";
            }
        }
    }
}
