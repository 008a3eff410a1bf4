/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    public InfoWindow(View view, LatLng position, int yOffset) {}
}
