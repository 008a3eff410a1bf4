/*
 * Feeds a fixed list of fragments to a ViewPager, taking the page count and the page order
 * straight from that list.
 */
package com.welnetra.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<? extends Fragment> fragments;

    public MainPagerAdapter(FragmentManager fragmentManager, ArrayList<? extends Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }
    @Override
    public Fragment getItem(final int posotion) {
        return fragments.get(posotion);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The base PagerAdapter returns POSITION_UNCHANGED, so notifyDataSetChanged does not
        // replace fragments already created for a page.
        return super.getItemPosition(object);
    }
}
