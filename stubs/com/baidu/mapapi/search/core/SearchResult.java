// Stand-in for the Baidu map SDK (not served): the base of every search answer; the stand-in's searches always answer RESULT_NOT_FOUND.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
