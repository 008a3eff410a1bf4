/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
