// Stand-in for the Baidu map SDK (not served): the answer to a short-link request; the stand-in has no link service, so it holds no link.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.search.core.SearchResult;

public class ShareUrlResult extends SearchResult {
    public String getUrl() {
        return null;
    }
}
