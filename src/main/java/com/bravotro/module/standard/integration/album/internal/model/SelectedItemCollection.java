package com.bravotro.module.standard.integration.album.internal.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravotro.module.standard.integration.album.internal.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected media items and the kind of the selection, kept across restarts in a bundle and
 * handed back to the caller in the result's "extra_result_bundle".
 */
public class SelectedItemCollection {
    public static final String STATE_SELECTION = "state_selection";
    public static final String STATE_COLLECTION_TYPE = "state_collection_type";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";

    private ArrayList<MediaItem> items = new ArrayList<>();
    private int collectionType;

    public SelectedItemCollection(Context context) {
    }

    public void onCreate(Bundle bundle) {
        if (bundle == null) {
            items = new ArrayList<>();
            collectionType = 0;
            return;
        }
        ArrayList<MediaItem> saved = bundle.getParcelableArrayList(STATE_SELECTION);
        items = saved == null ? new ArrayList<>() : new ArrayList<>(saved);
        collectionType = bundle.getInt(STATE_COLLECTION_TYPE, 0);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
        outState.putInt(STATE_COLLECTION_TYPE, collectionType);
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        return bundle;
    }

    /**
     * The items of a result written from {@link #getDataWithBundle()}; null when it has none.
     */
    public static List<MediaItem> obtainResultData(Intent data) {
        Bundle bundle = data == null ? null : data.getBundleExtra(EXTRA_RESULT_BUNDLE);
        return bundle == null ? null : bundle.<MediaItem>getParcelableArrayList(STATE_SELECTION);
    }
}
