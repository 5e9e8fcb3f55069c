// Stand-in for the Baidu map SDK (not served): the point, name and snippet of a location short-link request.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.model.LatLng;

public class LocationShareURLOption {
    LatLng location;
    String name;
    String snippet;

    public LocationShareURLOption location(LatLng location) {
        this.location = location;
        return this;
    }

    public LocationShareURLOption name(String name) {
        this.name = name;
        return this;
    }

    public LocationShareURLOption snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
