// Stand-in for the map SDK's PoiResult (no registry serves it): one page of places found by PoiSearch.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> pois;
    private int totalPoiNum;
    private int currentPageNum;
    private int totalPageNum;
    private int currentPageCapacity;

    PoiResult(List<PoiInfo> pois, int totalPoiNum, int currentPageNum, int totalPageNum, int currentPageCapacity) {
        this.pois = pois;
        this.totalPoiNum = totalPoiNum;
        this.currentPageNum = currentPageNum;
        this.totalPageNum = totalPageNum;
        this.currentPageCapacity = currentPageCapacity;
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    /** The number of places on this page. */
    public int getCurrentPageCapacity() {
        return currentPageCapacity;
    }
}
