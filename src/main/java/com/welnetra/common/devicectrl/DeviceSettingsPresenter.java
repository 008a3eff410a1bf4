/*
 * Drives a device's settings screen, which has a four-item nav bar (motor up, stop, down, and a
 * light switch) and a three-item countdown view (disinfection, wind drying, hot drying). Taps
 * become device commands sent through ApiClient, and each response either updates the views or
 * shows the error as a toast. Push messages and the two query methods bring the views back in line
 * with the device's state. Timed tasks are created through a number picker, and their server ids
 * are kept in DeviceNotifier so they can be deleted later. countDownView and navView must be set
 * before any query, tap or push message reaches them.
 */
package com.welnetra.common.devicectrl;

import android.text.TextUtils;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.WheelNumberDialog;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.NavView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class DeviceSettingsPresenter implements WheelNumberDialog.OnNumberSelectedListener, NotifyService.MessageListener {

    private static final String TAG = "CHPresenter";

    private DeviceInfoActivity activity;
    private CameraBean device;
    private WheelNumberDialog picker;
    /**
     * Countdown item last tapped (0 disinfection, 1 wind dry, 2 hot dry). onNumberSelected and
     * sendTimedCommand read it after the picker closes.
     */
    private int mode;
    public CountDownView countDownView;
    public NavView navView;

    public DeviceSettingsPresenter(DeviceInfoActivity activity, CameraBean cameraBean){
        super();
        this.activity = activity;
        this.device = cameraBean;
        // Registers for pushed device messages during construction, so onMessageReceived may fire
        // as soon as this object exists.
        BaseContext.instance.addNotifyListener(this);
        picker = new WheelNumberDialog(activity);
        picker.setDialogTitle(activity.getString(R.string.auto_close_setting));
        picker.setUnit(activity.getString(R.string.minute));
        picker.setWheelStyle(9);
        picker.setListener(this);
    }

    public void setCountDownView(CountDownView countDownView) {
        this.countDownView = countDownView;
        // Installs the tap handler; positions 0, 1 and 2 are treated as disinfection, wind dry and
        // hot dry.
        countDownView.setListener((position, isChecked) -> onCountDownChanged(position, isChecked));
    }

    public void setNavView(NavView navView) {
        this.navView = navView;
        navView.setOnCheckedChangeListener((position, isChecked) -> applyNavChange(position, isChecked));
    }

    //查询灯光开关状态
    public void queryLightSwitch(String cameraId) {
        // Asks the device for light_switch only. On success nav item 3 is checked when the value
        // is "1" and cleared for any other value, a missing one included.
        ApiClient.getInstance().setDeviceData(TAG, cameraId, CommandBuilder.getSimpleField("light_switch"), info ->
                ApiClient.getInstance().handleResult(info, resultCode -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        Map<String, Object> map = info.getResultMap();
                        String lightSwitch = MapUtils.getString(map, "light_switch");
                        navView.setItemChecked(3, "1".equals(lightSwitch));
                    }
                }));
    }
    //查询消毒、低温烘干、热风烘干的状态
    public void queryCountdown(String cameraId) {
        // Restores running countdowns from the device's task list.
        String action = CommandBuilder.actionJson("GET_COUNTDOWN_TASK");
        ApiClient.getInstance().setDeviceData(TAG, cameraId, action, info ->
                ApiClient.getInstance().handleResult(info, resultCode -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        Map<String, Object> map = info.getResultMap();
                        ArrayList<Map<String, Object>> countdownList = MapUtils.getList(map, "countdown_list");
                        if (countdownList != null && !countdownList.isEmpty()) {
                            for (Map<String, Object> data : countdownList) {
                                Map<String, Object> object = MapUtils.getMap(data, "todo");
                                String key = null;
                                for (Map.Entry<String, Object> entry : object.entrySet()) {
                                    key = entry.getKey();
                                }
                                String time = (String) data.get("t_time");
                                String countdown = (String) data.get("countdown");
                                // t_time and countdown are numeric strings; entries missing either
                                // one are skipped.
                                if (StringChecks.isEmptyOrNullString(time) || StringChecks.isEmptyOrNullString(countdown)) continue;
                                if ("disinfection".equals(key)) {
                                    // The second argument is the task total and the third is
                                    // t_time minus countdown. For t_time "600" and countdown
                                    // "240", this passes 600 and 360.
                                    countDownView.resumeCountDown(0, Integer.valueOf(time), Integer.valueOf(time) - Integer.valueOf(countdown));
                                } else if ("wind_dry".equals(key)) {
                                    countDownView.resumeCountDown(1, Integer.valueOf(time), Integer.valueOf(time) - Integer.valueOf(countdown));
                                } else if ("hot_dry".equals(key)) {
                                    countDownView.resumeCountDown(2, Integer.valueOf(time), Integer.valueOf(time) - Integer.valueOf(countdown));
                                }
                            }
                        }
                    }
                }));
    }

    private void applyNavChange(int position, boolean isChecked) {
        if (position == 0) {
            // Positions 0 to 2 all write motor_direction, with the values up, stop and down;
            // isChecked does not change the value sent.
            sendFieldSet(position, "motor_direction", "up", isChecked);
        } else if (1 == position) {
            sendFieldSet(position, "motor_direction", "stop", isChecked);
        } else if (2 == position) {
            sendFieldSet(position, "motor_direction", "down", isChecked);

        } else if (3 == position) {
            // The light item sends "1" when checked and "0" otherwise; the nav item itself changes
            // only after the device confirms.
            sendSimpleSwitch(position, "light_switch", isChecked ? "1" : "0");
        }
    }

    public void sendFieldSet(int position, final String key, final String value, final boolean isChecked) {
        // Each send method calls registerMediaListener before its request and stopPlayback when
        // the response arrives, whatever the result.
        activity.registerMediaListener();
        String actionData = CommandBuilder.buildSingleField("SET_SIMPLE_FIELD", key, value);
        ApiClient.getInstance().uploadDeviceData(TAG, device.getCameraId(), actionData, response ->
                ApiClient.getInstance().handleResult(response, resultCode -> {
                    activity.stopPlayback();
                    // Unlike sendSimpleSwitch, a success here leaves the nav view as it is; only a
                    // failure is reported.
                    if (resultCode != ApiResult.ResultCode.SUCCESS) {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

    public void sendSimpleSwitch(final int position, final String key, final String value) {
        activity.registerMediaListener();
        String actionData = CommandBuilder.buildSingleField("SET_SIMPLE_FIELD", key, value);
        ApiClient.getInstance().uploadDeviceData(TAG, device.getCameraId(), actionData, response ->
                ApiClient.getInstance().handleResult(response, resultCode -> {
                    activity.stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        // The countdown keys are also turned off through this method, but their
                        // view is reset by sendDryMode, so only other keys update a nav item here.
                        if ("disinfection".equals(key) || "wind_dry".equals(key) || "hot_dry".equals(key)) {
                            LogUtils.debug(TAG, "close is " + key);
                        } else {
                            navView.setItemChecked(position, "1".equals(value));
                        }
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

    /**
     * time is in seconds. On success the countdown started is the current mode, so mode must not
     * change between the tap and the response.
     */
    public void sendTimedCommand(int time, String todoKey, String todoValue, String nowKey, String nowValue) {
        activity.registerMediaListener();
        String actionData = CommandBuilder.addCountdownTask(String.valueOf(time), todoKey, todoValue, nowKey, nowValue);
        ApiClient.getInstance().uploadDeviceData(TAG, device.getCameraId(), actionData, response ->
                ApiClient.getInstance().handleResult(response, resultCode -> {
                    activity.stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        countDownView.startCountDown(mode, time);
                        Map<String, Object> map = response.getResultMap();
                        String id = MapUtils.getString(map, "id");
                        if (!StringChecks.isEmptyOrNullString(id)) {
                            // Stores the task id under todoKey, so that sendDryMode can delete this
                            // task later.
                            DeviceNotifier.getInstance(activity).putString(todoKey, id);
                        }
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

    public void sendDryMode(int pos, final String key) {
        activity.registerMediaListener();
        // Reads the task id that sendTimedCommand stored under the same key and asks the device to
        // delete that task. On success the countdown item at pos returns to its default state.
        String data = DeviceNotifier.getInstance(activity).getString(key);
        String actionData = CommandBuilder.delCountdownTask(data);
        ApiClient.getInstance().uploadDeviceData(TAG, device.getCameraId(), actionData, response ->
                ApiClient.getInstance().handleResult(response, resultCode -> {
                    activity.stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        countDownView.setDefault(pos);
                    }
                }));
    }

    private void onCountDownChanged(int position, boolean isChecked) {
        this.mode = position;
        // A checked item is a running countdown. It is stopped by writing "0" to its key and then
        // deleting its timed task; the two requests go out separately, and nothing orders their
        // responses.
        if (isChecked) {
            if (position == 0) {
                sendSimpleSwitch(0, "disinfection", "0");
                sendDryMode(position, "disinfection");
            } else if (1 == position) {
                sendSimpleSwitch(1, "wind_dry", "0");
                sendDryMode(position, "wind_dry");
            } else if (2 == position) {
                sendSimpleSwitch(2, "hot_dry", "0");
                sendDryMode(position, "hot_dry");
            }
        } else {
            // Wind drying and hot drying may not run together: starting one while the other is
            // counting only shows a tip.
            if (2 == position && countDownView.isItemCounting(1)) {
                activity.showToast(activity.getString(R.string.clothes_tips));
            } else if (1 == position && countDownView.isItemCounting(2)) {
                activity.showToast(activity.getString(R.string.clothes_tips));
            } else {
                // Disinfection uses a different picker style from the two drying modes. The chosen
                // value arrives in onNumberSelected.
                if (position == 0) {
                    picker.setWheelStyle(11);
                } else {
                    picker.setWheelStyle(9);
                }
                picker.show();
            }
        }
    }

    @Override
    public void onNumberSelected(int value) {
        //选择完时间后才启动开关
        int secondValue = value * 60;
        if (mode == 0) {
            sendTimedCommand(secondValue, "disinfection", "0", "disinfection", "1");
        } else if (1 == mode) {
            sendTimedCommand(secondValue, "wind_dry", "0", "wind_dry", "1");
        } else if (2 == mode) {
            sendTimedCommand(secondValue, "hot_dry", "0", "hot_dry", "1");
        }
    }

    @Override
    public void onMessageReceived(String instruct) {
        LogUtils.debug(TAG, "msg: " + instruct);
        Map<String, Object> data = null;
        try {
            // Only the "data" object of the pushed JSON is applied. An empty or absent object is
            // ignored, and unparseable text is only printed.
            data = MapUtils.getMap(JsonUtil.toMap(instruct), "data");
            if (data != null && !data.isEmpty()) {
                applyStatus(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyStatus(Map<String, Object> data) {
        // Entries are handled one at a time in the map's order, so a later wind_dry entry can
        // overwrite what a hot_dry entry did to item 1.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if ("light_switch".equals(entry.getKey())) {
                String type = (String) entry.getValue();
                navView.setItemChecked(3, "1".equals(type));
            } else if ("disinfection".equals(entry.getKey())) {
                // Status values are numeric strings, and 1 means running. Remaining times arrive
                // in minutes and are multiplied by 60, so "15" resumes with 900 and 0 as the third
                // argument.
                int disinfection = Integer.valueOf((String) entry.getValue());
                if (1 == disinfection) {
                    String time = (String) data.get("disinfect_time_remain");
                    if (!TextUtils.isEmpty(time)) {
                        countDownView.resumeCountDown(0, Integer.valueOf(time) * 60, 0);
                    }
                } else {
                    countDownView.setDefault(0);
                }
            } else if ("hot_dry".equals(entry.getKey())) {
                int count = Integer.valueOf((String) entry.getValue());
                if (1 == count) {
                    String hot_dry_time_remain = (String) data.get("hot_dry_time_remain");
                    if (!TextUtils.isEmpty(hot_dry_time_remain)) {
                        countDownView.resumeCountDown(2, Integer.valueOf(hot_dry_time_remain) * 60, 0);
                    }
                    // While hot drying runs, wind drying is reset only when its remaining time is
                    // exactly 0.
                    String time_remain = (String) data.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(time_remain)) {
                        int wind_dry_time_remain = Integer.valueOf(time_remain);
                        if (wind_dry_time_remain == 0) countDownView.setDefault(1);
                    }
                } else {
                    countDownView.setDefault(2);
                    // When hot drying is not running, its item is reset and wind drying resumes if
                    // a remaining time is present.
                    String wind_dry_time_remain = (String) data.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(wind_dry_time_remain)) {
                        countDownView.resumeCountDown(1, Integer.valueOf(wind_dry_time_remain) * 60, 0);
                    }
                }
            } else if ("wind_dry".equals(entry.getKey())) {
                int count = Integer.valueOf((String) entry.getValue());
                if (1 == count) {
                    String wind_dry_time_remain = (String) data.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(wind_dry_time_remain)) {
                        countDownView.resumeCountDown(1, Integer.valueOf(wind_dry_time_remain) * 60, 0);
                    }
                } else {
                    countDownView.setDefault(1);
                }
            }
        }
    }

}
