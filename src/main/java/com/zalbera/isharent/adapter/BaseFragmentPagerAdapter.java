package com.zalbera.isharent.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of fragments with one tab title per fragment. The two arrays
 * are parallel: titles[i] is the tab of fragments[i].
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] mFragments;
    private final String[] mTitles;

    public BaseFragmentPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments != null ? mFragments.length : 0;
    }

    /**
     * A missing title array or a position past its end gives an empty title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitles != null && position < mTitles.length) {
            return mTitles[position];
        }
        return "";
    }
}
