/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Keeps the markers, the shown info window, the centre and the zoom. */
public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    final List<Marker> markers = new ArrayList<>();
    InfoWindow infoWindow;
    LatLng center;
    float zoom = 12;
    MyLocationData myLocation;
    boolean myLocationEnabled;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;

    public Overlay addOverlay(OverlayOptions options) {
        Marker marker = new Marker(((MarkerOptions) options).position);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow window) { infoWindow = window; }

    public void hideInfoWindow() { infoWindow = null; }

    public void setMapStatus(MapStatusUpdate update) { apply(update); }

    public void animateMapStatus(MapStatusUpdate update) { apply(update); }

    private void apply(MapStatusUpdate update) {
        if (update.target != null) center = update.target;
        if (update.zoom > 0) zoom = update.zoom;
    }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setMyLocationData(MyLocationData data) { myLocation = data; }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {}

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
}
