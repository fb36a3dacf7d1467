// Stand-in for the map SDK's PoiSearch (no registry serves it): answers searchInCity from the stub place table (keyword in name or address, city matched), a page at a time, on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers searchInCity from the local StubPlaces table, not from the map service as the SDK's
 * PoiSearch does, and posts one page of matches to the listener.
 */
public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || listener == null) return false;
        List<PoiInfo> hits = StubPlaces.find(option.keyword, option.city);
        int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
        int from = Math.min(hits.size(), option.pageNum * capacity);
        int to = Math.min(hits.size(), from + capacity);
        List<PoiInfo> page = new ArrayList<>(hits.subList(from, to));
        final PoiResult result = new PoiResult(page.isEmpty() ? null : page, hits.size(), option.pageNum,
                (hits.size() + capacity - 1) / capacity, page.size());
        if (hits.isEmpty()) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        final OnGetPoiSearchResultListener l = listener;
        mainHandler.post(() -> {
            if (!destroyed) l.onGetPoiResult(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
