/*
 * Supplies a fixed list of fragments to a ViewPager and builds custom views for the first two
 * tabs, each with a title and a count badge. setMessageCounts stores both counts and shows each
 * badge only when its count is above zero. Each tab-view builder keeps a reference to its badge so
 * that later count changes reach it. Counts set before a tab view exists are applied when that
 * view is created.
 */
package com.bravotro.module.standard.ui.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravotro.module.standard.R;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private CharSequence[] titles;
    /**
     * Kept by reference as passed in; getCount and getItem read it directly.
     */
    private List<Fragment> fragments;
    private TextView secondCountView;
    private TextView firstCountView;
    /**
     * Counts outlive the tab views, so a rebuilt view starts with the last stored value.
     */
    private int secondCount=0;
    private int firstCount=0;

    public TabPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments,
                                    CharSequence[] titles) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * Does nothing until createSecondTabView has run and stored a badge view.
     */
    private void updateSecondBadge() {
        if (secondCountView != null) {
            // Only visibility changes. A count of 3 shows the badge, while 0 or a negative count
            // hides it; the badge text is not set here.
            secondCountView.setVisibility(secondCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void updateFirstBadge() {
        if (firstCountView != null) {
            firstCountView.setVisibility(firstCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each call inflates a new view and replaces the stored badge reference, so only the most
     * recent view follows count updates.
     */
    public View createSecondTabView() {
        inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's root layout params, leaving the tab
        // container to supply its own.
        View view = inflater.inflate(R.layout.chat_custom_item, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_tab_title);
        secondCountView = (TextView) view.findViewById(R.id.tv_message_count);
        updateSecondBadge();
        // Needs at least two titles, or this index throws.
        tvTitle.setText(titles[1]);
        return view;
    }

    public View createFirstTabView() {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.chat_custom_item, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_tab_title);
        firstCountView = (TextView) view.findViewById(R.id.tv_message_count);
        tvTitle.setText(titles[0]);
        updateFirstBadge();
        return view;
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
        // When titles is null or shorter than the fragment list, the base adapter's default title
        // is returned.
        if (titles != null && position < titles.length) {
            return titles[position];
        }
        return super.getPageTitle(position);
    }

    /**
     * The first argument drives the first tab's badge and the second argument the second tab's
     * badge. Either badge updates at once if its view exists, or later when it is created.
     */
    public void setMessageCounts(int firstCount, int secondCount) {
        this.firstCount = firstCount;
        this.secondCount = secondCount;
        updateSecondBadge();
        updateFirstBadge();
    }
}
