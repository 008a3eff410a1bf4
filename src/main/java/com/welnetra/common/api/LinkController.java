/*
 * Eagerly created singleton that passes device connection requests to MediaControl, together with
 * fixed app credentials and the current user id from AccountManager. The get variants pass false
 * and the start variants pass true as the flag to getLinkHandler, and the forms without a callback
 * pass null. destroyLink forwards the teardown for one device id.
 */
package com.welnetra.common.api;

import com.norbenia.projectframe.util.LogUtils;
import com.galsania.avlib.model.Connection;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.Callback;
import com.welnetra.common.util.DeviceInfoUtil;

public class LinkController {

    private static LinkController instance = new LinkController();

    private LinkController() {
    }

    public static LinkController getInstance() {
        return instance;
    }

    public void destroyLink(String deviceId) {
        MediaControl.getInstance().destroyLink(deviceId);
    }

    /**
     * 获取设备连接
     */
    public void getLink(String deviceId) {
        // A null callback means no Connection is handed back to the caller.
        getLinkWithCallback(deviceId, null);

    }

    public void getLinkWithCallback(String deviceId, Callback<Connection> callback) {
        // The main-thread check is only logged; the request goes ahead on any thread.
        LogUtils.d("LinkCtrl", "is main thread: " + DeviceInfoUtil.isMainThread());
        MediaControl.getInstance().getLinkHandler(
                deviceId, "YOUR_AVLIB_APP_KEY",
                "YOUR_AVLIB_APP_SECRET", AccountManager.getInstance().getUserId() + "",
                false, callback);
    }

    /**
     * 开始连接或更新连接
     */
    public void startLink(String deviceId) {
        startLinkWithCallback(deviceId, null);
    }

    public void startLinkWithCallback(String deviceId, Callback<Connection> callback) {
        LogUtils.d("LinkCtrl", "start link or Update Link");
        LogUtils.d("LinkCtrl", "is main thread: " + DeviceInfoUtil.isMainThread());
        MediaControl.getInstance().getLinkHandler(
                deviceId, "YOUR_AVLIB_APP_KEY",
                "YOUR_AVLIB_APP_SECRET", AccountManager.getInstance().getUserId() + "",
                true, callback);
    }

}
