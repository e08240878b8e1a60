// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): the outcome of a search, NO_ERROR or the reason it failed.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
