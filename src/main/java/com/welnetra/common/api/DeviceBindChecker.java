/*
 * Lazily created singleton that asks the server whether a device is bound and whether a given
 * device is online, answering through a ResultListener. checkBindStatus reads bind_status from the
 * home-info response and, when it is bound, writes the returned device id into the DeviceType
 * stored by setDevice before reporting success. checkOnline queries the device task endpoint and
 * reports success only when online is "1". The device field is shared state, so setDevice must run
 * before a bound result arrives.
 */
package com.welnetra.common.api;

import android.text.TextUtils;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.base.ResultListener;
import com.welnetra.common.bean.DeviceType;

public class DeviceBindChecker {
    private DeviceType device;
    private static DeviceBindChecker instance;

    private DeviceBindChecker() {
    }

    public static DeviceBindChecker getInstance() {
        if (instance == null) {
            instance = new DeviceBindChecker();
        }
        return instance;
    }

    public void checkBindStatus(final ResultListener<String> resultListener) {
        ApiClient.getInstance().queryHomeInfo("DeviceCheckBindActivity", netEntity -> ApiClient.getInstance().handleResult(netEntity, resultCode -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                String bindStatus = MapUtils.getString(MapUtils.getMap(netEntity.getResultMap(), "data"), "bind_status");
                // An empty or "0" bind_status both mean not bound and report code -1 with an empty
                // message.
                if (PhoneUtils.isEmpty(bindStatus) || "0".equals(bindStatus)) {
                    resultListener.onError(-1, "");
                    return;
                }else  if( "1".equals(bindStatus)){
                    // device_id is read from the top-level result map, not from the data map that
                    // held bind_status.
                    String deviceUuid = MapUtils.getString(netEntity.getResultMap(), "device_id");
                    // The uuid is written into the shared DeviceType before the listener is told,
                    // so getDevice already holds it inside onSuccess.
                    device.setDeviceUUID(deviceUuid);
                    resultListener.onSuccess(deviceUuid);
                    return;
                }else{
                    // Any other status becomes the error code, e.g. "2" gives onError(2,
                    // data.message); a non-numeric status throws NumberFormatException from
                    // Integer.valueOf.
                    resultListener.onError(Integer.valueOf(bindStatus), MapUtils.getString(MapUtils.getMap(netEntity.getResultMap(), "data"), "message"));
                    return;
                }

            } else {
                //没结果
                resultListener.onError(-1, "");
            }
        }));
    }

    public boolean isValidDeviceId(CharSequence target) {
        // Null or empty input returns false; otherwise the id must be exactly 16 characters long.
        return !TextUtils.isEmpty(target) && (target.length() == 16);
    }

    public void checkOnline(String deviceId, final ResultListener<String> resultListener) {
        ApiClient.getInstance().queryDeviceTask("DeviceCheckBindActivity", deviceId, netEntity -> ApiClient.getInstance().handleResult(netEntity, resultCode -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                String onLine = MapUtils.getString(netEntity.getResultMap(), "online");
                // When online is anything but "1" on a successful response, the listener is not
                // called at all.
                if (!PhoneUtils.isEmpty(onLine) && "1".equals(onLine))
                    resultListener.onSuccess(deviceId);
            } else {
                resultListener.onError(0, resultCode.getMessage());
            }
        }));
    }

    public DeviceType getDevice() {
        return device;
    }

    public void setDevice(DeviceType device) {
        this.device = device;
    }
}
