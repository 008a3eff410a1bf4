/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.map;

public class MyLocationData {
    public final double latitude, longitude;

    MyLocationData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static class Builder {
        private double latitude, longitude;

        public Builder accuracy(float accuracy) { return this; }

        public Builder direction(float direction) { return this; }

        public Builder latitude(double latitude) { this.latitude = latitude; return this; }

        public Builder longitude(double longitude) { this.longitude = longitude; return this; }

        public MyLocationData build() { return new MyLocationData(latitude, longitude); }
    }
}
