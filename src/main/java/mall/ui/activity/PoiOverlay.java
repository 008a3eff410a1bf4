/*
 * Draws place-search results on a Baidu map. setPoiResult stores the result's places, addToMap
 * adds one marker for each, and zoomToSpan pans to the mean of their coordinates. setPoiResult
 * must be called first, because the other two read the stored list.
 */
package mall.ui.activity;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.List;

import mall.R;

/** The markers of a place search on the map; the view is moved to their middle. */
class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private List<PoiInfo> pois;

    PoiOverlay(Context context, BaiduMap map) {
        this.map = map;
    }

    void setPoiResult(PoiResult result) {
        // Replaces any earlier list; markers already added by addToMap stay on the map.
        pois = result.getAllPoi();
    }

    void addToMap() {
        for (PoiInfo poi : pois) {
            map.addOverlay(new MarkerOptions().position(poi.location).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_poi)));
        }
    }

    void zoomToSpan() {
        // An empty list returns here, which also keeps the divisions below from dividing by zero.
        if (pois.isEmpty()) return;
        // A plain arithmetic mean: places at latitudes 30.0 and 31.0 give 30.5. The update changes
        // only the map's centre point.
        double lat = 0, lng = 0;
        for (PoiInfo poi : pois) {
            lat += poi.location.latitude;
            lng += poi.location.longitude;
        }
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / pois.size(), lng / pois.size())));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false reports the marker click as not handled.
        return false;
    }
}
