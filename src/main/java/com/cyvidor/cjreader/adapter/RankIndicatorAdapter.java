/*
 * Supplies a ViewPager with a fixed list of fragments and a title for each, both indexed by page
 * position. The titles array must hold at least as many entries as there are fragments, or
 * getPageTitle throws on the extra pages.
 */
package com.cyvidor.cjreader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class RankIndicatorAdapter extends FragmentPagerAdapter {
    private List<Fragment> mRankTop;
    private String[] mTitles;

    public RankIndicatorAdapter(FragmentManager fm, List<Fragment> rankTop, String[] title) {
        super(fm);
        mRankTop = rankTop;
        mTitles = title;
    }

    @Override
    public int getCount() {
        return mRankTop.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mRankTop.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
