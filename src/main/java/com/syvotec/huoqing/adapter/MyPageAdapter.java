/*
 * Feeds a ViewPager with a fixed list of fragments and a parallel array of titles, both indexed by
 * page position. startUpdate raises a flag, and the next getCount call clears it before calling
 * notifyDataSetChanged, so each update pass asks for one refresh without looping back into itself.
 */
package com.syvotec.huoqing.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

//提供Fragment适配器
public class MyPageAdapter extends FragmentPagerAdapter {

    //存储数据
    public String[] mTitle ;
    private ArrayList<Fragment> fragments;

    /**
     * The titles array and the fragment list must be the same length and in the same order, since
     * one position indexes both.
     */
    public MyPageAdapter(FragmentManager fm, String[] data, ArrayList<Fragment> fragments) {
        super(fm);
        this.mTitle = data;
        this.fragments = fragments;
    }

    //标记是否需要刷新数据集
    boolean updateData = true;

    //根据位置获取fragment
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    //获取fragment总数
    @Override
    public int getCount() {
        if (updateData) {
            // Cleared before notifying because the notification can call getCount again, and the
            // cleared flag ends that second call at once.
            updateData = false;
            notifyDataSetChanged();
        }
        return fragments.size();
    }

    //返回标题
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitle[position];
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        // Set after the base call so the next getCount triggers one refresh.
        updateData = true;
    }

}
