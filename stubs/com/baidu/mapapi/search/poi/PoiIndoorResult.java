// Stand-in for the Baidu map SDK (not served): the answer to an indoor point-of-interest search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
