/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

/** Reverse geocoding answers with the nearest place of the stand-in's list. */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) { this.listener = listener; }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        Places.Place place = option.location == null ? null : Places.nearest(option.location);
        if (place != null) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.address = place.address();
            result.description = place.name;
            result.cityCode = place.cityCode;
            result.location = option.location;
            result.detail.province = place.province;
            result.detail.city = place.city;
            result.detail.district = place.district;
            result.detail.street = place.street;
        }
        if (listener != null) listener.onGetReverseGeoCodeResult(result);
        return place != null;
    }

    public void destroy() { listener = null; }
}
