/*
 * Shows four tabs for a user (posts, replies, a followers list and a bars list) in a pager whose
 * page index matches each tab's select method. setupPager opens on replies when page is 1 and on
 * posts otherwise. Each select method jumps the pager without animation and shows only its own
 * underline. The pager's fragments are built from user's id, using 0 when user is null.
 */
package com.calnelor.app.ojiasns.bar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.bar.fragment.UserPostFragment;
import com.calnelor.app.ojiasns.bar.fragment.UserPostReplyFragment;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;
import com.calnelor.app.ojiasns.fragment.BarListFragment_;
import com.calnelor.app.ojiasns.fragment.FollowListFragment_;
import com.calnelor.app.ojiasns.model2.User;
import com.brilavia.android.base.ApiHost;

public class UserPersonalActivity extends BaseToolBarActivity {

    User user;

    /**
     * Starting tab, read from the intent: 1 picks replies, and any other value picks posts.
     */
    int page;

    LinearLayout postTab;

    LinearLayout replyTab;

    LinearLayout favourTab;

    LinearLayout barsTab;

    View postLine;

    View replyLine;

    View favourLine;

    View barsLine;

    NonMotionViewPager viewPager;

    void setupPager() {
        viewPager.setAdapter(new PersonalPagerAdapter(getSupportFragmentManager()));
        // ViewPager raises a limit below 1 to 1, so neighbouring pages are still kept.
        viewPager.setOffscreenPageLimit(0);
        // Opens on the posts tab, or the replies tab for page 1, which also sets the underlines.
        if (page == 1) {
            selectReplyTab(replyTab);
        } else {
            selectPostTab(postTab);
        }
    }

    /**
     * Each select method moves to a fixed index from 0 to 3, and that index has to stay in step
     * with getItem.
     */
    void selectPostTab(View v) {
        viewPager.setCurrentItem(0, false);
        postLine.setVisibility(View.VISIBLE);
        replyLine.setVisibility(View.INVISIBLE);
        favourLine.setVisibility(View.INVISIBLE);
        barsLine.setVisibility(View.INVISIBLE);
    }

    void selectReplyTab(View v) {
        viewPager.setCurrentItem(1, false);
        postLine.setVisibility(View.INVISIBLE);
        replyLine.setVisibility(View.VISIBLE);
        favourLine.setVisibility(View.INVISIBLE);
        barsLine.setVisibility(View.INVISIBLE);
    }

    void selectFavourTab(View v) {
        viewPager.setCurrentItem(2, false);
        postLine.setVisibility(View.INVISIBLE);
        replyLine.setVisibility(View.INVISIBLE);
        favourLine.setVisibility(View.VISIBLE);
        barsLine.setVisibility(View.INVISIBLE);
    }

    void selectBarsTab(View v) {
        viewPager.setCurrentItem(3, false);
        postLine.setVisibility(View.INVISIBLE);
        replyLine.setVisibility(View.INVISIBLE);
        favourLine.setVisibility(View.INVISIBLE);
        barsLine.setVisibility(View.VISIBLE);
    }

    private class PersonalPagerAdapter extends FragmentStatePagerAdapter {

        public PersonalPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0:
                    // Each of these fragments gets the user's id (or 0 when no user was passed)
                    // along with its position.
                    return UserPostFragment.newInstance(user!=null ? user.id : 0, position);
                case 1:
                    return UserPostReplyFragment.newReplyInstance(user!=null ? user.id : 0, position);
                case 2: {
                    Fragment fragment = new FollowListFragment_();
                    Bundle args = new Bundle();
                    // The followers page gets typeTo 2, the user and its url through the args bundle.
                    args.putInt("typeTo", 2);
                    args.putLong("targetUid", user != null ? user.id : 0);
                    args.putString("url", ApiHost.getBaseUrl() + "/relationship/followers.do");
                    fragment.setArguments(args);
                    return fragment;
                }
                case 3:{
                    // The bars page gets only the url, not the user's id.
                    Fragment fragment = new BarListFragment_();
                    Bundle args = new Bundle();
                    String url = ApiHost.getBaseUrl()+"/bar/list/attention.do";
                    args.putString("url", url);
                    fragment.setArguments(args);
                    return fragment;
                }
            }
            // Only reached for positions beyond getCount, which the pager does not request.
            return null;
        }

        @Override
        public int getCount() {
            // Has to match the four positions handled in getItem and the four select methods.
            return 4;
        }
    }
}
