/*
 * Keeps two parallel lists, one of pages and one of titles, so index i of each describes the same
 * tab. The pager reads both by that index through getItem and getPageTitle.
 */
package com.brivotor.a2bis.Utils.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the stations screen in the order they are added, each with its tab title.
 */
public class StationTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public StationTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Grows both lists in one step, which keeps their sizes equal; getPageTitle relies on that.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
