/*
 * Pages through image and video items, building one preview fragment per page and reporting each
 * page the pager makes current.
 */
package com.bravotro.module.standard.ui.chat.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravotro.module.standard.integration.album.internal.entity.MediaItem;
import com.bravotro.module.standard.ui.chat.fragment.PreviewItemFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends FragmentPagerAdapter {

    /**
     * Items only accumulate: addItems appends and redraws, and nothing here removes them.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();
    private OnPrimaryItemSetListener mListener;

    public MediaPagerAdapter(FragmentManager fm, OnPrimaryItemSetListener listener) {
        super(fm);
        this.mListener = listener;
    }

    public void addItems(List<MediaItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        MediaItem item = items.get(position);
        // Images and videos both use PreviewItemFragment, with the second argument true only for
        // video; any other item type gets no fragment.
        if (item.isImage()) {
            return PreviewItemFragment.newInstance(items.get(position), false);
        } else if (item.isVideo()) {
            return PreviewItemFragment.newInstance(items.get(position), true);
        } else {
            return null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The listener gets the position each time the pager sets its primary page, which may
        // happen more than once for the same page.
        super.setPrimaryItem(container, position, object);
        if (mListener != null) {
            mListener.onPrimaryItemSet(position);
        }
    }

    /**
     * Static, so one listener is shared by all instances and each call to setClickListener
     * replaces it.
     */
    public static OnPreviewClickListener clickListener;

    public void setClickListener(OnPreviewClickListener clickListener) {
        MediaPagerAdapter.clickListener = clickListener;
    }

    public interface OnPreviewClickListener {
        void onClick();
    }

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);
    }
}
