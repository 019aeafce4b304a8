package com.calnelor.app.ojiasns.bar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calnelor.app.ojiasns.bar.fragment.GiftRankChildFragment;

/**
 * The two pages of GiftRankMainActivity, in the order of its tabs: the total ranking (rbTotal) and
 * the month ranking (rbMonth) of one gift for one author.
 */
public class GiftRankMainPagerAdapter extends FragmentStatePagerAdapter {

    private final GiftRankMainActivity activity;

    public GiftRankMainPagerAdapter(GiftRankMainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putLong("authorId", activity.authorId);
        args.putLong("giftId", activity.giftId);
        // GiftRankChildFragment's rank types: 3 total, 2 month
        args.putInt("type", position == 0 ? 3 : 2);
        Fragment fragment = GiftRankChildFragment.newInstance();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
