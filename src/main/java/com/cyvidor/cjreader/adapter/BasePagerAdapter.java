/*
 * Feeds a ViewPager from a fragment list handed in by the caller. The page count is the list's
 * size, and each position returns the fragment stored at that index.
 */
package com.cyvidor.cjreader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each.
 */
public class BasePagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds the caller's own list, not a copy, so the caller decides the order of the pages.
     */
    private List<Fragment> mPages;

    public BasePagerAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mPages.get(position);
    }
}
