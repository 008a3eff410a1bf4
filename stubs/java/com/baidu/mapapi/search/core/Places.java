/*
 * Stand-in for the Baidu Map SDK's place data: the stand-in's own small list of places, from which
 * its searches and geocoding compute their answers. Not part of the SDK's surface.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

    /** One place: name, province, city (and its code), district, street and position. */
    public static final class Place {
        public final String name, province, city, district, street;
        public final int cityCode;
        public final double lat, lng;

        Place(String name, String province, String city, int cityCode, String district, String street, double lat, double lng) {
            this.name = name;
            this.cityCode = cityCode;
            this.province = province;
            this.city = city;
            this.district = district;
            this.street = street;
            this.lat = lat;
            this.lng = lng;
        }

        public String address() { return province + city + district + street; }

        public PoiInfo toPoi() {
            PoiInfo p = new PoiInfo();
            p.name = name;
            p.uid = "poi-" + ALL.indexOf(this);
            p.address = address();
            p.city = city;
            p.location = new LatLng(lat, lng);
            return p;
        }
    }

    public static final List<Place> ALL = new ArrayList<>();

    static {
        ALL.add(new Place("Civic Center", "Guangdong", "Shenzhen", 340, "Futian", "Fuzhong 3rd Road", 22.5431, 114.0579));
        ALL.add(new Place("Coastal City Mall", "Guangdong", "Shenzhen", 340, "Nanshan", "Wenxin 5th Road", 22.5170, 113.9360));
        ALL.add(new Place("Science Park Station", "Guangdong", "Shenzhen", 340, "Nanshan", "Shennan Avenue", 22.5400, 113.9530));
        ALL.add(new Place("Tianhe Sports Center", "Guangdong", "Guangzhou", 257, "Tianhe", "Tianhe Road", 23.1380, 113.3270));
        ALL.add(new Place("Beijing Road Pedestrian Street", "Guangdong", "Guangzhou", 257, "Yuexiu", "Beijing Road", 23.1250, 113.2690));
        ALL.add(new Place("People's Square", "Shanghai", "Shanghai", 289, "Huangpu", "Renmin Avenue", 31.2304, 121.4737));
        ALL.add(new Place("Lujiazui Center", "Shanghai", "Shanghai", 289, "Pudong", "Century Avenue", 31.2397, 121.4998));
    }

    private Places() {}

    /** The place nearest to the point (squared degrees are enough at this scale). */
    public static Place nearest(LatLng point) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : ALL) {
            double d = (p.lat - point.latitude) * (p.lat - point.latitude) + (p.lng - point.longitude) * (p.lng - point.longitude);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** Places whose name or street holds the keyword (any case), in the city when one is given. */
    public static List<Place> search(String city, String keyword) {
        List<Place> found = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) return found;
        for (Place p : ALL) {
            boolean inCity = city == null || city.isEmpty() || p.city.equalsIgnoreCase(city);
            if (inCity && (p.name.toLowerCase(Locale.ROOT).contains(key) || p.street.toLowerCase(Locale.ROOT).contains(key))) {
                found.add(p);
            }
        }
        return found;
    }
}
