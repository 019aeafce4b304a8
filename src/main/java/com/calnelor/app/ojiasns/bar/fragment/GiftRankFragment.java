/*
 * Hosts rank pages in a pager under a radio group and keeps the two in step. Tapping a RadioButton
 * sets tabId and calls selectTab, which checks that button and moves the pager. Swiping fires
 * MyOnPageChangeListener, which sets tabId from the page position and checks the matching button.
 * tabId, a view id saved by the subclass, is the state both paths share.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;

import org.androidannotations.annotations.UiThread;

/**
 * Hosts the tab group and the pager of rank pages. It loads nothing itself: loadData is empty
 * and there is no adapter.
 */
public class GiftRankFragment extends BaseRefreshFragment {

    RadioGroup tabGroup;

    ViewPager viewPager;

    /**
     * View id of the checked tab, not a page index. 0 means none chosen yet.
     */
    int tabId;

    long authorId;

    long giftId;

    public static Fragment newInstance() {
        return new GiftRankFragment_();
    }

    // Checks the current tab, the first one by default, and shows its page.
    private void selectTab(){
        if(tabId==0){
            tabId=R.id.tabTotal;
        }
        // tabDay gives page 1 and tabMonth gives page 2. tabTotal or any other id gives page 0.
        int index=0;
        if(tabId==R.id.tabTotal){
            index=0;
        }else if(tabId==R.id.tabDay){
            index=1;
        }else if(tabId==R.id.tabMonth){
            index=2;
        }

        tabGroup.check(tabId);
        viewPager.setCurrentItem(index,true);
    }

    @UiThread
    void setupPager(){
        viewPager.setAdapter(new GiftRankPagerAdapter(this,getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener(this));
    }
    /**
     * A static class that holds the fragment explicitly. It maps positions 0, 1 and 2 to tabTotal,
     * tabDay and tabMonth, and any other position falls back to tabTotal.
     */
    public static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        final GiftRankFragment fragment;
        public MyOnPageChangeListener(GiftRankFragment fragment){
            this.fragment=fragment;
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if(position==0){
                fragment.tabId=R.id.tabTotal;
            }else if(position==1){
                fragment.tabId=R.id.tabDay;
            }else if(position==2){
                fragment.tabId=R.id.tabMonth;
            }else{
                fragment.tabId=R.id.tabTotal;
            }
            // Tabs react to clicks, not to checked changes, so this check does not call selectTab
            // and cannot loop back into the pager.
            fragment.tabGroup.check(fragment.tabId);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    protected void initView() {
        setupPager();
        for (int i=0;i<tabGroup.getChildCount();++i){
            final View view=tabGroup.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only RadioButton children change the tab. Other children of the group are
                    // ignored.
                    if(v instanceof RadioButton){
                        tabId=v.getId();
                        selectTab();
                    }
                }
            });
        }
    }

    @Override
    protected void loadData(String page, boolean force) {
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return null;
    }
}
