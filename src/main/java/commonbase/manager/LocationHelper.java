/*
 * Finds the phone's newest last-known fix and asks the map SDK to reverse geocode it, filling in
 * province, city, district and city code. Every answer, success or failure, is posted to the main
 * looper, so callers hear back only after requestLocation has returned. A geocoding error, or a
 * request that cannot be sent, still answers SUCCESS, with coordinates and accuracy but null names
 * and city code 0.
 */
package commonbase.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.core.SearchResult;
import com.norbenia.projectframe.ApiResult.ResultCode;
import com.welnetra.common.app.BaseContext;

/**
 * The older screens' locating: the phone's last known position (any provider), named through the
 * map SDK's reverse geocoding (with its city code). FAIL when the phone knows no position. As a location
 * service does, it answers later, on the main thread, never inside the request.
 */
public class LocationHelper {

    /** A located position with its province, city and district. */
    public static class LocationInfo {
        /**
         * Set once from the fix. The place fields below are written later by the geocoding
         * listener, which as code of the outer class can reach these private fields.
         */
        private final double latitude, longitude;
        private final float radius;
        private String province, city, district;
        private int cityCode;

        LocationInfo(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Accuracy in meters, as Location reports it.
            radius = location.getAccuracy();
        }

        public double getLatitude() { return latitude; }

        public double getLongitude() { return longitude; }

        public float getRadius() { return radius; }

        public String getProvince() { return province; }

        public String getCity() { return city; }

        public String getDistrict() { return district; }

        public int getCityCode() { return cityCode; }
    }

    private static final LocationHelper INSTANCE = new LocationHelper();

    public static LocationHelper getInstance() { return INSTANCE; }

    @SuppressLint("MissingPermission")
    public void requestLocation(ValueCallback<LocationInfo> callback) {
        LocationManager manager = (LocationManager) BaseContext.instance.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            // getProviders(false) lists disabled providers too, and the fix with the latest time
            // wins; for example, a GPS fix at time 1000 loses to a network fix at 2000.
            for (String provider : manager.getProviders(false)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
        } catch (SecurityException e) {
            last = null;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (last == null) {
            main.post(() -> callback.onResult(ResultCode.FAIL.setMessage("Locating failed"), null));
            return;
        }
        LocationInfo info = new LocationInfo(last);
        GeoCoder coder = GeoCoder.newInstance();
        coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    info.province = result.getAddressDetail().province;
                    info.city = result.getAddressDetail().city;
                    info.district = result.getAddressDetail().district;
                    info.cityCode = result.getCityCode();
                }
                // Released once it has answered, since each request makes its own GeoCoder.
                coder.destroy();
                main.post(() -> callback.onResult(ResultCode.SUCCESS, info));
            }
        });
        // reverseGeoCode returns false when the request could not be sent; the coder is then freed
        // and the caller still gets the bare position.
        if (!coder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(info.latitude, info.longitude)))) {
            coder.destroy();
            main.post(() -> callback.onResult(ResultCode.SUCCESS, info));
        }
    }

    /**
     * Same one-shot lookup as requestLocation; nothing keeps running afterwards.
     */
    public void startLocation(ValueCallback<LocationInfo> callback) { requestLocation(callback); }
}
