/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.map;

public class MyLocationData {

    public static class Builder {
        public Builder accuracy(float accuracy) { return this; }

        public Builder direction(float direction) { return this; }

        public Builder latitude(double latitude) { return this; }

        public Builder longitude(double longitude) { return this; }

        public MyLocationData build() { return new MyLocationData(); }
    }
}
