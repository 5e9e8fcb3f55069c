// Stand-in for the Baidu map SDK (not served): a marker the map keeps.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Fixed at creation; the SDK's Marker also has setters like setPosition.
 */
public final class Marker extends Overlay {
    final LatLng position;
    final BitmapDescriptor icon;
    final String title;
    private final Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, String title, Bundle extraInfo) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
