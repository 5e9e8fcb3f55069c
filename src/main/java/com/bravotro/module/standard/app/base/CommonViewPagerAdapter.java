/*
 * Supplies a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter, with
 * optional tab titles matched by position. The list and the title array are stored by reference,
 * so the page count follows the list's current size.
 */
package com.bravotro.module.standard.app.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravotro.common.core.integration.interf.IKeep;

import java.util.List;

/**
 * 通用ViewPager适配器
 */

public class CommonViewPagerAdapter extends FragmentStatePagerAdapter implements IKeep {
    private List<Fragment> fragments;
    private CharSequence[] titles;

    public CommonViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public CommonViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, CharSequence[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to the superclass title when no titles were given or the array is shorter
        // than the page list.
        if (titles == null || position >= titles.length) {
            return super.getPageTitle(position);
        }
        return titles[position];
    }
}
