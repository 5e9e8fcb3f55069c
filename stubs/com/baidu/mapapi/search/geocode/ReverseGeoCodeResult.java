// Stand-in for the Baidu map SDK (not served): the answer to a point's address lookup; the stand-in has no address data, so it holds no address and no points of interest.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;

    ReverseGeoCodeResult(LatLng location) {
        this.location = location;
    }

    public String getAddress() {
        return null;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<PoiInfo> getPoiList() {
        return null;
    }
}
