// Stand-in for the Baidu map SDK (not served): the answer to an input-suggestion request; the stand-in has no place data, so it holds no suggestions.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    public List<SuggestionInfo> getAllSuggestions() {
        return null;
    }

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public LatLng pt;
        public String uid;
    }
}
