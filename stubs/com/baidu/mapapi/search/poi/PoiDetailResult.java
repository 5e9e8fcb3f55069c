// Stand-in for the Baidu map SDK (not served): the answer to a point-of-interest detail search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    public String getUid() {
        return null;
    }
}
