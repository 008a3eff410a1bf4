/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

/** Suggests the names of the stand-in's places (in the city) that hold the keyword. */
public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() { return new SuggestionSearch(); }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) { this.listener = listener; }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        SuggestionResult result = new SuggestionResult();
        for (Places.Place p : Places.search(option.city, option.keyword)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = p.name;
            info.city = p.city;
            info.district = p.district;
            info.pt = new LatLng(p.lat, p.lng);
            result.suggestions.add(info);
        }
        if (!result.suggestions.isEmpty()) result.error = SearchResult.ERRORNO.NO_ERROR;
        if (listener != null) listener.onGetSuggestionResult(result);
        return true;
    }

    public void destroy() { listener = null; }
}
