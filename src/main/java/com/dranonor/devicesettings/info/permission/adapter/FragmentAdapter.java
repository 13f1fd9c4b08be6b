/*
 * Feeds a ViewPager its pages and tab titles from two parallel lists that addFragment fills in
 * step, so one position picks the same fragment and title from each.
 */
package com.dranonor.devicesettings.info.permission.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, in the order addFragment is called, each with its tab title.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public FragmentAdapter(FragmentManager fragmentManager) {
        // With this behaviour only the page on screen is resumed; the other pages stay at most
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Pages should be added before the adapter is set on the pager, because a later addition needs
     * notifyDataSetChanged before the pager sees it.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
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
