/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

/** A plain view holding its BaiduMap; nothing is drawn. */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        setContentDescription("Map");
    }

    public BaiduMap getMap() { return map; }

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}
}
