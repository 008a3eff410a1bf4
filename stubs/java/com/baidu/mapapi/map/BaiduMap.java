/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** The map of a MapView, which draws nothing: markers are made for their positions, the rest is not kept. */
public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public Overlay addOverlay(OverlayOptions options) {
        return new Marker(((MarkerOptions) options).position);
    }

    public void clear() {}

    public void showInfoWindow(InfoWindow window) {}

    public void hideInfoWindow() {}

    public void setMapStatus(MapStatusUpdate update) {}

    public void animateMapStatus(MapStatusUpdate update) {}

    public void setMyLocationEnabled(boolean enabled) {}

    public void setMyLocationData(MyLocationData data) {}

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {}

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {}

    public void setOnMapClickListener(OnMapClickListener listener) {}
}
