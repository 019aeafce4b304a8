/*
 * Drives a three-tab header above a ViewPager: tapping a tab's layout or swiping selects one of
 * three pages, and the chosen tab gets the selected text colour, the checked state and an
 * underline while the other two are reset. onClick and the page listener apply the same styling
 * for each position. Page 2 needs a stored user id; without one, LoginActivity_ is started and the
 * pager is sent back to currentPage, the last page shown. setupViews must run after the view
 * fields are assigned, and those fields are only assigned in HeadFragment_.
 */
package com.calnelor.app.ojiasns.news.head;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.widget.MyCheckedTextView;
import com.calnelor.app.ojiasns.news.head.search.SearchActivity_;
import com.calnelor.app.ojiasns.session.UserPreferences;

public class HeadFragment extends BaseFragment implements View.OnClickListener{
    MyCheckedTextView recBarTab;

    MyCheckedTextView recTab;

    MyCheckedTextView myTab;
    ViewPager viewPager;
    LinearLayout recBarLayout;
    LinearLayout recLayout;
    LinearLayout myLayout;

    /**
     * Last page reached; it is the page to return to when entry to page 2 is refused.
     */
    private int currentPage;

    /**
     * Returns the HeadFragment_ subclass, since only it assigns the view fields and calls
     * setupViews.
     */
    public static Fragment newInstance() {
        return new HeadFragment_();
    }

    public HeadFragment() {
        setHasOptionsMenu(false);
    }

    @Override
    public void setHasOptionsMenu(boolean z) {
        super.setHasOptionsMenu(z);
    }

    void setupViews() {
        recLayout.setOnClickListener(this);
        recBarLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        // Pages are created through getChildFragmentManager, so they are nested in this fragment
        // rather than in the activity.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // Initial styling marks tab 0, matching the first page a fresh adapter shows, and
        // currentPage starts from the pager's current item.
        recBarTab.setTextColor(getResources().getColor(R.color.color_select));
        recBarTab.setChecked(true);
        recBarTab.setUnderLine(2);
        recTab.setChecked(false);
        myTab.setChecked(false);
        viewPager.setOffscreenPageLimit(0);
        currentPage=viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 are restyled without checks; any other position is treated as
                // the third tab.
                if (position == 0) {
                    recBarTab.setTextColor(getResources().getColor(R.color.color_select));
                    recTab.setTextColor(getResources().getColor(R.color.text_color_select));
                    myTab.setTextColor(getResources().getColor(R.color.text_color_select));
                    recBarTab.setChecked(true);
                    recBarTab.setUnderLine(2);
                    myTab.setChecked(false);
                    recTab.setChecked(false);
                } else if (position == 1) {
                    recTab.setTextColor(getResources().getColor(R.color.color_select));
                    myTab.setTextColor(getResources().getColor(R.color.text_color_select));
                    recBarTab.setTextColor(getResources().getColor(R.color.text_color_select));
                    recTab.setChecked(true);
                    recTab.setUnderLine(2);
                    recBarTab.setChecked(false);
                    myTab.setChecked(false);

                } else {
                    // When logged out, the method returns before currentPage is updated, so
                    // currentPage still names the page to restore. Example: from page 1, swiping
                    // to 2 starts the login screen, and setCurrentItem(1) moves back, which
                    // reselects page 1 and reapplies its styling.
                    if (!new UserPreferences(getContext()).id().exists()) {
                        Intent intent = new Intent(getActivity(), LoginActivity_.class);
                        startActivity(intent);
                        viewPager.setCurrentItem(currentPage);
                        return;
                    } else {
                        myTab.setTextColor(getResources().getColor(R.color.color_select));
                        recTab.setTextColor(getResources().getColor(R.color.text_color_select));
                        recBarTab.setTextColor(getResources().getColor(R.color.text_color_select));
                        myTab.setChecked(true);
                        myTab.setUnderLine(2);
                        recBarTab.setChecked(false);
                        recTab.setChecked(false);
                    }

                }
                currentPage=position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // position is the page at the left edge, so it equals 2 only when page 2 is fully
                // in view. Every other callback stores position in currentPage, so mid-drag
                // currentPage holds the left-hand page of the two visible.
                if (position==2 && !new UserPreferences(getContext()).id().exists()){
                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                    startActivity(intent);
                    viewPager.setCurrentItem(currentPage);
                }else {
                    currentPage=position;
                }
            }
        });
    }

    /**
     * Wired by HeadFragment_ to the view with id search.
     */
    void onSearchClick(View view) {
        startActivity(new Intent(getActivity(), SearchActivity_.class));
    }


    @Override
    public void onClick(View v) {
        // Each tab is clicked through its enclosing layout. The tab is restyled first and then the
        // pager moves, which also fires onPageSelected with the same styling when the page
        // changes.
        switch (v.getId()) {
            case R.id.recBarLayout:
                recBarTab.setTextColor(getResources().getColor(R.color.color_select));
                recTab.setTextColor(getResources().getColor(R.color.text_color_select));
                myTab.setTextColor(getResources().getColor(R.color.text_color_select));
                recBarTab.setChecked(true);
                recBarTab.setUnderLine(2);
                myTab.setChecked(false);
                recTab.setChecked(false);

                viewPager.setCurrentItem(0);
                break;
            case R.id.recLayout:
                recTab.setTextColor(getResources().getColor(R.color.color_select));
                myTab.setTextColor(getResources().getColor(R.color.text_color_select));
                recBarTab.setTextColor(getResources().getColor(R.color.text_color_select));
                recTab.setChecked(true);
                recTab.setUnderLine(2);
                recBarTab.setChecked(false);
                myTab.setChecked(false);

                viewPager.setCurrentItem(1);
                break;
            case R.id.myLayout:
                //判断是否登录
                if (!new UserPreferences(getContext()).id().exists()) {
                    Intent intent5 = new Intent(getActivity(), LoginActivity_.class);
                    startActivity(intent5);

                    viewPager.setCurrentItem(currentPage);
                } else {
                    myTab.setTextColor(getResources().getColor(R.color.color_select));
                    recTab.setTextColor(getResources().getColor(R.color.text_color_select));
                    recBarTab.setTextColor(getResources().getColor(R.color.text_color_select));
                    myTab.setUnderLine(2);
                    myTab.setChecked(true);
                    recBarTab.setChecked(false);
                    recTab.setChecked(false);

                    viewPager.setCurrentItem(2);
                }
                break;
        }
    }

}
