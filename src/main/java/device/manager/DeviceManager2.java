package device.manager;

import android.app.Activity;
import android.content.Intent;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.avlib.model.Connection;
import com.galsania.avlib.callback.Callback;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.bean.DeviceType;

import device.ui.activity.DeviceUpdaeNameActivity;

/**
 * The older device screens' current device (src/main/java/device): the type and id being added,
 * whether its Wi-Fi is being set again, and the bind and rename requests those screens send, through
 * the main ApiClient.
 */
public class DeviceManager2 {

    private static final DeviceManager2 instance = new DeviceManager2();

    private DeviceType deviceType = DeviceType.A2;
    private String deviceId = "";
    private boolean configured;
    private boolean resetWifi;
    private boolean liveOn;
    private String jpushStatus = "1";

    public static DeviceManager2 getInstance() {
        return instance;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacId() {
        return deviceId;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public boolean isResetWifi() {
        return resetWifi;
    }

    public void setResetWifi(boolean resetWifi) {
        this.resetWifi = resetWifi;
    }

    /** Whether the current camera's live video is open to others. */
    public boolean isLiveOn() {
        return liveOn;
    }

    public void setLiveOn(boolean liveOn) {
        this.liveOn = liveOn;
    }

    /** The current camera's alarm push switch, "1" on. */
    public String getJpushStatus() {
        return jpushStatus;
    }

    public void setJpushStatus(String jpushStatus) {
        this.jpushStatus = jpushStatus;
    }

    /**
     * A device added by its code: one on line that nobody holds goes on to the naming screen, which
     * binds it (SUCCESS, its message the naming screen's class name); any other state is a FAIL with
     * the reason.
     */
    public void bindDeviceByCode(Activity activity, String tag, String code, ApiResult.ResultCallback callback) {
        ApiClient.getInstance().queryDeviceList(tag, code, entity -> ApiClient.getInstance().handleResult(entity, result -> {
            if (result != ResultCode.SUCCESS) {
                callback.onResult(result);
                return;
            }
            String online = MapUtils.getString(entity.getResultMap(), "online");
            String bind = MapUtils.getString(entity.getResultMap(), "bind");
            if (!"1".equals(online)) {
                callback.onResult(ResultCode.FAIL.setMessage("The device is not on line"));
            } else if ("1".equals(bind)) {
                callback.onResult(ResultCode.FAIL.setMessage("You have added this device already"));
            } else if (!"0".equals(bind)) {
                callback.onResult(ResultCode.FAIL.setMessage("Another user holds this device"));
            } else {
                setDeviceId(code);
                Intent intent = new Intent(activity, DeviceUpdaeNameActivity.class);
                intent.putExtra("DEVICE_UUID", code);
                intent.putExtra("IS_BIND", true);
                activity.startActivity(intent);
                callback.onResult(ResultCode.SUCCESS.setMessage(DeviceUpdaeNameActivity.class.getName()));
            }
        }));
    }

    /**
     * Binds (or, when the user holds it already, names) the device under the given name
     * ("camera_add"). On success the message is the caller's tag.
     */
    public void bindDevice(Activity activity, String tag, String deviceUuid, String deviceName, boolean isBind, boolean isNew,
                           ApiResult.ResultCallback callback) {
        ApiClient.getInstance().updateDevice("camera_add", deviceUuid, null, deviceName, deviceType.getDeviceTAG(), null, 0, null,
                entity -> ApiClient.getInstance().handleResult(entity, result -> {
                    if (result == ResultCode.SUCCESS) {
                        configured = true;
                        result.setMessage(tag);
                    }
                    callback.onResult(result);
                }));
    }

    /** Opens the P2P link to the camera; the answer (the link, or its failure) goes to callback, off the main thread. */
    public void connect(String deviceId, Callback<Connection> callback) {
        BackgroundThread.ensureThread();
        BackgroundThread.postTask(() -> LinkController.getInstance().startLinkWithCallback(deviceId, callback));
    }

    /** The device is gone from the user's devices: it is no longer the current one. */
    public void removeDevice(String deviceId) {
        if (deviceId != null && deviceId.equals(this.deviceId)) this.deviceId = "";
    }

    /** The days (rows with "date", yyyy-MM-dd) a cloud service answer lists. */
    public java.util.List<device.ui.widget.Calendar.CalendarDay> parseCalendarDays(java.util.List<java.util.HashMap<String, Object>> rows) {
        java.util.List<device.ui.widget.Calendar.CalendarDay> days = new java.util.ArrayList<>();
        for (java.util.HashMap<String, Object> row : rows) {
            String[] date = MapUtils.getString(row, "date").split("-");
            if (date.length == 3) days.add(new device.ui.widget.Calendar.CalendarDay(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2])));
        }
        return days;
    }

    /** Opens the page of a device of the user's list (its row: device_id, device_type, share). */
    public void openDevice(Activity activity, java.util.Map<?, ?> row) {
        DeviceType type = DeviceType.getDeveiceType(MapUtils.getString(row, "device_type"));
        if (type != null) setDeviceType(type);
        setDeviceId(MapUtils.getString(row, "device_id"));
        Intent intent = new Intent(activity, device.ui.activity.DeviceDetailActivity.class);
        intent.putExtra("intent_string", MapUtils.getString(row, "device_id"));
        if ("1".equals(MapUtils.getString(row, "share"))) {
            intent.putExtra("IS_SHARE", "1");
            intent.putExtra("SHARE_NAME", MapUtils.getString(row, "device_name"));
        }
        activity.startActivity(intent);
    }
}
