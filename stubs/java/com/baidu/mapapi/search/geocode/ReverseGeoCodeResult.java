/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province, city, district, street;
    }

    String address;
    int cityCode;
    String description;
    LatLng location;
    final AddressComponent detail = new AddressComponent();

    public String getAddress() { return address; }

    public AddressComponent getAddressDetail() { return detail; }

    public String getSematicDescription() { return description; }

    public int getCityCode() { return cityCode; }

    public LatLng getLocation() { return location; }
}
