/*
 * Supplies ViewPager pages from a fixed list of fragments, with titles taken by position from a
 * parallel array. startUpdate sets updateData, and the next getCount clears it and calls
 * notifyDataSetChanged, which gives one notify per update pass.
 */
package com.syvotec.huoqing.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * FragmentPagerAdapter
 */
public class HomePageAdapter extends FragmentPagerAdapter {

    public String[] mTitle;
    private ArrayList<Fragment> fragments;
    boolean updateData = true;

    public HomePageAdapter(FragmentManager fm, String[] title, ArrayList<Fragment> fragments) {
        super(fm);
        this.mTitle = title;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        // The flag is cleared before notifying, so a getCount reached through the notify does not
        // notify again.
        if (updateData) {
            updateData = false;
            notifyDataSetChanged();
        }
        return fragments.size();
    }

    //标题
    @Override
    public CharSequence getPageTitle(int position) {
        // The title array must have at least as many entries as fragments, or this index throws.
        return mTitle[position];
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        updateData = true;
    }
}
