// Stand-in for the Baidu map SDK (not served): the answer to a point-of-interest search; the stand-in has no such data, so it holds none.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    public List<PoiInfo> getAllPoi() {
        return null;
    }
}
