package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The three pages of GiftRankFragment, in the order of its tabs: total, day and month rankings of
 * one gift for one author.
 */
public class GiftRankPagerAdapter extends FragmentStatePagerAdapter {

    /** GiftRankChildFragment's rank type per page: 3 total, 1 the last days, 2 month. */
    private static final int[] TYPES = {3, 1, 2};

    private final GiftRankFragment fragment;

    public GiftRankPagerAdapter(GiftRankFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putLong("authorId", fragment.authorId);
        args.putLong("giftId", fragment.giftId);
        args.putInt("type", TYPES[position]);
        Fragment page = GiftRankChildFragment.newInstance();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return TYPES.length;
    }
}
