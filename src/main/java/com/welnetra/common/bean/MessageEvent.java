package com.welnetra.common.bean;

/**
 * Network state events that NetStateChangeReceiver hands to its DataCallback listeners.
 */
public enum MessageEvent {
    /** No network is connected. */
    NETWORK_NO,
    /** Connected over Wi-Fi. */
    NETWORK_WIFI,
    /** Connected over a mobile or other non-Wi-Fi network. */
    NETWORK_MOBILE
}
