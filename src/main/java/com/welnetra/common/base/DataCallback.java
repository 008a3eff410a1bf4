/*
 * Callback contract delivering a received message event or a refresh request.
 */
package com.welnetra.common.base;

import com.welnetra.common.bean.MessageEvent;

public interface DataCallback {
    void onDataReceived(MessageEvent event);

    void onRefresh();
}
