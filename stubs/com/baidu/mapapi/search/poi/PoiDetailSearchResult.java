// Stand-in for the map SDK's PoiDetailSearchResult (no registry serves it): a search answer type the listener declares; the stand-in search never sends one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
