/*
 * Adapts a list of HomeMenuItem objects to row views for an AdapterView, filling each row's image
 * and marquee text from the item at that position. The adapter holds the caller's list by
 * reference: getData returns that same list, and setData replaces it and tells observers to
 * redraw.
 */
package com.bravotro.module.standard.widget.circle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.bean.HomeMenuItem;
import com.bravotro.module.standard.widget.MarqueTextView;

import java.util.List;

public class CircleMenuAdapter extends BaseAdapter {

    List<HomeMenuItem> mHomeMenuItems;

    public CircleMenuAdapter(List<HomeMenuItem> homeMenuItems) {
        mHomeMenuItems = homeMenuItems;
    }

    @Override
    public int getCount() {
        return mHomeMenuItems.size();
    }

    public List<HomeMenuItem> getData() {
        return mHomeMenuItems;
    }

    @Override
    public Object getItem(int position) {
        return mHomeMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        MyViewHolder holder;
        // Only a new row is inflated and has its children looked up; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new MyViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_circle_menu_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_item);
            holder.marqueTextView = (MarqueTextView) convertView.findViewById(R.id.txt_item);
            holder.imMessageRead = convertView.findViewById(R.id.im_message_read);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        HomeMenuItem homeMenuItem = mHomeMenuItems.get(position);
        holder.imageView.setImageResource(homeMenuItem.getImageId());
        holder.marqueTextView.setText(homeMenuItem.getTitle());
        return convertView;
    }


    /**
     * Caches a row's child views so rebinding skips repeated findViewById calls.
     */
    public static class MyViewHolder {
        ImageView imageView;
        MarqueTextView marqueTextView;
        View imMessageRead;
    }

    public void setData(List<HomeMenuItem> templist) {
        mHomeMenuItems = templist;
        // Without this call, the attached view keeps showing rows from the old list.
        notifyDataSetChanged();
    }
}
