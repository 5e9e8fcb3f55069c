/*
 * Shows a list of map locations, one row each with a block name and an address, through a
 * ListView-style adapter. getView builds a row once and reuses it, caching the two text views in
 * an AddressViewHolder stored as the row's tag. Rows whose blackName is null hide the block-name
 * line. The selected position is kept on the adapter and checked against each row when it is
 * bound.
 */
package com.bravotro.module.standard.ui.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.bean.MapLocationBean;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    private Context context;
    private List<MapLocationBean> locations;
    /**
     * Starts at 0 and changes only through setSelectedPosition; getView compares it with each
     * row's position on every bind.
     */
    private int selectedPosition;

    public AddressListAdapter(Context context, List<MapLocationBean> locations) {
        super();
        this.context = context;
        this.locations = locations;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getCount() {
        // A null list counts as zero rows, so an adapter built without data shows an empty list
        // instead of failing.
        return locations == null ? 0 : locations.size();
    }

    public Object getItem(int position) {
        // No null check here, because the list only asks for positions below getCount, which is 0
        // when the list is null.
        return locations.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list contents change.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder addressViewHolder = null;
        // A new row is inflated and its views looked up once; a recycled row reads the cached
        // holder back from its tag.
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // and leaves attaching to the list.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gis_item_address_list, parent, false);
            addressViewHolder = new AddressViewHolder();
            addressViewHolder.blockName = convertView.findViewById(R.id.tv_address_blockname);
            addressViewHolder.address = convertView.findViewById(R.id.tv_address);
            convertView.setTag(addressViewHolder);
        } else {
            addressViewHolder = (AddressViewHolder) convertView.getTag();
        }
        // Both branches are needed because a recycled row may still carry the visibility set for a
        // different location.
        if (locations.get(position).blackName == null) {
            addressViewHolder.blockName.setVisibility(View.GONE);
        } else {
            addressViewHolder.blockName.setVisibility(View.VISIBLE);
        }
        if (selectedPosition == position) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.white);
        }
        addressViewHolder.blockName.setText(locations.get(position).blackName);
        addressViewHolder.address.setText(locations.get(position).address);

        return convertView;
    }

    public class AddressViewHolder {
        public TextView blockName;
        public TextView address;
    }
}
