/*
 * Pages a list of lazy-loading fragments into a ViewPager. The page at each position is the list
 * element at that index, and the page count is the list size.
 */
package com.app.lib.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private List<LazyFragment> fragments = new ArrayList<>();

    public FragmentListAdapter(List<LazyFragment> fragments, FragmentManager fm) {
        super(fm);
        // A null list keeps the empty default, so getCount returns 0 instead of throwing. A
        // non-null list is kept by reference, not copied.
        if (fragments != null) {
            this.fragments = fragments;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
