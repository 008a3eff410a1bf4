/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng target) { return new MapStatusUpdate(); }

    public static MapStatusUpdate zoomTo(float zoom) { return new MapStatusUpdate(); }
}
