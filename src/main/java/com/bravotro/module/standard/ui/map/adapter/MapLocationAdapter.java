package com.bravotro.module.standard.ui.map.adapter;

import android.content.Context;

import com.bravotro.module.standard.bean.MapLocationBean;

import java.util.List;

/**
 * The address list of AutoLocationActivity: the rows, selection and holder of AddressListAdapter.
 */
public class MapLocationAdapter extends AddressListAdapter {

    public MapLocationAdapter(Context context, List<MapLocationBean> locations) {
        super(context, locations);
    }
}
