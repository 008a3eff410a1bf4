package com.welnetra.common.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.welnetra.common.bean.MessageEvent;

/**
 * The current network as a {@link MessageEvent}, for the connectivity broadcast
 * (NetStateChangeReceiver). Kept apart from NetworkUtils because its getNetworkType answers an
 * int.
 */
public class NetworkUtils2 {

    private NetworkUtils2() {
    }

    /**
     * NETWORK_NO without a connected network, NETWORK_WIFI on Wi-Fi, NETWORK_MOBILE otherwise.
     */
    public static MessageEvent getNetworkType(Context context) {
        int type = NetworkUtils.getNetworkType(context);
        if (type == -1) {
            return MessageEvent.NETWORK_NO;
        }
        return type == ConnectivityManager.TYPE_WIFI ? MessageEvent.NETWORK_WIFI : MessageEvent.NETWORK_MOBILE;
    }
}
