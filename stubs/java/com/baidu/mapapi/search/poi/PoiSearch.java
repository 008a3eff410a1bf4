/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Searches the stand-in's place list: the places of the city whose name or street holds the
 * keyword; none there but some elsewhere answers AMBIGUOUS_KEYWORD with those cities.
 */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() { return new PoiSearch(); }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) { this.listener = listener; }

    public boolean searchInCity(PoiCitySearchOption option) {
        PoiResult result = new PoiResult();
        for (Places.Place p : Places.search(option.city, option.keyword)) result.pois.add(p.toPoi());
        if (!result.pois.isEmpty()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
        } else {
            Map<String, CityInfo> cities = new LinkedHashMap<>();
            for (Places.Place p : Places.search(null, option.keyword)) {
                CityInfo c = cities.computeIfAbsent(p.city, k -> new CityInfo());
                c.city = p.city;
                c.num++;
            }
            result.cities.addAll(cities.values());
            if (!cities.isEmpty()) result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
        }
        if (listener != null) listener.onGetPoiResult(result);
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        PoiDetailResult result = new PoiDetailResult();
        for (Places.Place p : Places.ALL) {
            if (p.toPoi().uid.equals(option.uid)) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.name = p.name;
                result.address = p.address();
            }
        }
        if (listener != null) listener.onGetPoiDetailResult(result);
        return true;
    }

    public void destroy() { listener = null; }
}
