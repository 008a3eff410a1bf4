package device.manager;

import android.app.Activity;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import commonbase.bean.ShareInfo;
import commonbase.manager.ShareManager;
import device.callback.DeviceCallback;
import device.ui.widget.Calendar.CalendarDay;

/**
 * The older device page's requests (DeviceDetailActivity): the camera's detail and state, its
 * sound switch, its cloud service and the days it has cloud clips or alarms on, through the main
 * ApiClient. Answers go to the page as DeviceCallback calls; none after release.
 */
public class DevicePresenter {

    private static final String TAG = "device.manager.DevicePresenter";
    /** How many days back the cloud clips are looked for. */
    private static final int RECORD_DAYS = 7;
    /** Rows asked for a page when looking for a shared camera among the user's devices. */
    private static final int SHARED_PAGE_SIZE = 20;

    private final Activity activity;
    private DeviceCallback callback;
    private String deviceId;
    private boolean paused;

    public DevicePresenter(Activity activity) {
        this.activity = activity;
    }

    public void attach(DeviceCallback callback) {
        this.callback = callback;
    }

    /** One of the user's cameras: its detail (device_detail), then the days of its cloud clips and alarms. */
    public void loadDevice(String deviceId) {
        this.deviceId = deviceId;
        ApiClient.getInstance().queryDeviceTask(TAG, deviceId, entity -> ApiClient.getInstance().handleResult(entity, result -> {
            if (callback == null) return;
            if (result != ResultCode.SUCCESS) {
                ToastUtils.show(result.getMessage());
                callback.closePage();
                return;
            }
            showDevice(MapUtils.getMap(entity.getResultMap(), "data"));
            loadDays();
        }));
    }

    /**
     * A camera another user shares: its row among the user's devices (device_list, page by page)
     * whose "share" is shareValue; the detail request answers only the camera's owner.
     */
    public void loadSharedDevice(String shareValue, String deviceId, boolean refresh) {
        loadSharedDevice(shareValue, deviceId, 1);
    }

    private void loadSharedDevice(String shareValue, String deviceId, int page) {
        this.deviceId = deviceId;
        ApiClient.getInstance().getDeviceList(TAG, page, SHARED_PAGE_SIZE, entity -> ApiClient.getInstance().handleResult(entity, result -> {
            if (callback == null) return;
            List<HashMap<String, Object>> rows = MapUtils.getList(entity.getResultMap(), "data");
            for (HashMap<String, Object> row : rows) {
                if (deviceId.equals(MapUtils.getString(row, "device_id")) && shareValue.equals(MapUtils.getString(row, "share"))) {
                    showDevice(row);
                    return;
                }
            }
            if (result == ResultCode.SUCCESS && !rows.isEmpty()) {
                loadSharedDevice(shareValue, deviceId, page + 1);
                return;
            }
            ToastUtils.show(result == ResultCode.SUCCESS ? "设备不存在" : result.getMessage());
            callback.closePage();
        }));
    }

    /** The camera of a detail or list row (device_name, online, an IPC camera's stream url) to the page. */
    private void showDevice(HashMap<String, Object> data) {
        String online = MapUtils.getString(data, "online");
        String type = DeviceManager2.getInstance().getDeviceType().getDeviceTAG();
        ShareInfo info = new ShareInfo(MapUtils.getString(data, "device_name"), type, "0".equals(online) ? "0" : "1", "", MapUtils.getString(data, "url"));
        CameraBean camera = new CameraBean(deviceId, info.getMac_name(), info.getStatus(), "", "");
        camera.setTypeId(type);
        callback.onDeviceLoaded(info, camera);
    }

    /** The camera's state now: "0" off line, "1" on line. */
    public void refreshDevice() {
        if (deviceId == null) return;
        ApiClient.getInstance().queryDeviceTask(TAG, deviceId, entity -> ApiClient.getInstance().handleResult(entity, result -> {
            if (callback == null || paused || result != ResultCode.SUCCESS) return;
            String online = MapUtils.getString(MapUtils.getMap(entity.getResultMap(), "data"), "online");
            callback.onDeviceStatusChanged("0".equals(online) ? "0" : "1");
        }));
    }

    /** Sends the share of the camera's page through the share service. */
    public void shareDevice(ShareInfo info) {
        if (info == null) return;
        ShareManager.getInstance().share(activity, true, deviceId, info.getShare_name(), info.getShare_explain(), info.getShare_image(), info.getShare_url());
    }

    /** The sound is switched on ("0") when muted ("1") and off otherwise. */
    public void toggleMute(String muteStatus) {
        if (callback != null) callback.onMuteStatusChanged("1".equals(muteStatus) ? "0" : "1");
    }

    /** 1 when the camera has a cloud plan (device_detail "video"), else 0. */
    public void checkCloudStatus(ValueCallback<Integer> result) {
        ApiClient.getInstance().queryDeviceTask(TAG, deviceId, entity -> ApiClient.getInstance().handleResult(entity, code -> {
            if (code != ResultCode.SUCCESS) {
                ToastUtils.show(code.getMessage());
                return;
            }
            result.onReceiveValue("1".equals(MapUtils.getString(MapUtils.getMap(entity.getResultMap(), "data"), "video")) ? 1 : 0);
        }));
    }

    /** A command for the camera (the "data" of device_set_status). */
    public void sendCommand(String command, String cameraId) {
        ApiClient.getInstance().uploadDeviceData(TAG, cameraId, command);
    }

    public void resumeLoading() {
        paused = false;
    }

    public void pauseLoading() {
        paused = true;
    }

    public void release(boolean all) {
        callback = null;
    }

    /** The alarm days from the camera's alarm messages, the clip days from the last RECORD_DAYS days' cloud recordings. */
    private void loadDays() {
        ApiClient.getInstance().getAlertMsgList(TAG, "1", deviceId, entity -> ApiClient.getInstance().handleResult(entity, result -> {
            if (callback == null || result != ResultCode.SUCCESS) return;
            ArrayList<CalendarDay> days = new ArrayList<>();
            List<HashMap<String, Object>> rows = MapUtils.getList(MapUtils.getMap(entity.getResultMap(), "data"), "videos");
            for (HashMap<String, Object> row : rows) {
                String time = MapUtils.getString(row, "create_time");
                if (time.length() < 10) continue;
                addDay(days, Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(5, 7)), Integer.parseInt(time.substring(8, 10)));
            }
            callback.setWarnCalendar(days);
        }));
        ArrayList<CalendarDay> records = new ArrayList<>();
        int[] answered = {0};
        for (int back = 0; back < RECORD_DAYS; back++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -back);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            ApiClient.getInstance().queryHistory(TAG, deviceId, day.getTimeInMillis() / 1000, entity -> ApiClient.getInstance().handleResult(entity, result -> {
                List<?> times = MapUtils.getList(MapUtils.getMap(entity.getResultMap(), "data"), "times");
                if (result == ResultCode.SUCCESS && !times.isEmpty()) {
                    addDay(records, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
                }
                if (++answered[0] == RECORD_DAYS && callback != null) callback.setRecordCalendar(records);
            }));
        }
    }

    private static void addDay(List<CalendarDay> days, int year, int month, int day) {
        for (CalendarDay d : days) if (d.getYear() == year && d.getMonth() == month && d.getDay() == day) return;
        days.add(new CalendarDay(year, month, day));
    }
}
