// Stand-in for the map SDK's OnGetSuggestionResultListener (no registry serves it): receives the answers of a SuggestionSearch.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
