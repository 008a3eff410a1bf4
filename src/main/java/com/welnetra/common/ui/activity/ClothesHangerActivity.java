/*
 * Controls a clothes-hanger device through a four-item bar that moves the motor up, stops it,
 * moves it down and toggles the light. For CH2 devices only, a countdown view also runs timed
 * disinfection, wind-dry and hot-dry tasks. On every resume the screen re-reads the light, the
 * running countdowns and the online flag from the server, and pushed DEVICECHANGE messages update
 * the same controls through an app-wide listener. Starting a timer runs through onCountDownFinish,
 * the wheel dialog, onNumberSelected and sendCountdownSetting, which stores the task id under the
 * function name so stopCountdown can delete it. selectedIndex carries the chosen timer between
 * those steps.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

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
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.WheelNumberDialog;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.NavView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ClothesHangerActivity extends BaseActivity implements NavView.OnItemCheckedListener, WheelNumberDialog.OnNumberSelectedListener, CountDownView.OnCountDownListener {
    /**
     * Online flag from the last status query; "1" means online, and the bar refuses input for any
     * other value, including null.
     */
    private String onlineState;
    private NavView navView;
    private WheelNumberDialog timerDialog;
    /**
     * Timer item picked last: 0 disinfection, 1 wind dry, 2 hot dry. It is set in
     * onCountDownFinish and read after the dialog returns a number.
     */
    private int selectedIndex;

    /**
     * Assigned only when the device type is CH2 and null otherwise.
     */
    private CountDownView countDownView;
    private CameraBean device;
    private CommonNavBar navBar;

    @Override
    protected void initData() {
        ClothesHangerActivity activity = ClothesHangerActivity.this;
        // The listener is registered before the device is read and cleared again in onDestroy.
        BaseContext.instance.setMessageListener(msg -> activity.onDeviceMessage(msg));
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        initControls(device);
        navBar.setTitle(device.getCameraName());
    }

    private void onDeviceMessage(String msg) {
        LogUtils.debug("ClothesHangerActivity", "msg: " + msg);
        try {
            // Only DEVICECHANGE messages with a non-empty data map are applied. Other types are
            // ignored, and a JSON parse error is printed and dropped.
            Map resultMap = JsonUtil.parseMap(msg);
            if ("DEVICECHANGE".equals(resultMap.get("type"))) {
                Map _map = (Map) resultMap.get("data");
                if (_map != null && !_map.isEmpty()) {
                    applyDeviceStatus(_map);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w, "");
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                Intent intent = new Intent(ClothesHangerActivity.this, CameraSettingsActivity.class);
                intent.putExtra("intent_bean", device);
                // Request code 100 is matched in onActivityResult to pick up the edited camera and
                // refresh its name in the title.
                startActivityForResult(intent, 100);
            }
        });
        navView = (NavView) viewFinder.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);
        timerDialog = new WheelNumberDialog(this);
        timerDialog.setDialogTitle(getString(R.string.auto_close_setting));
        timerDialog.setUnit(getString(R.string.minute));
        // Style 9 is the starting style; onCountDownFinish switches to 11 for the disinfection
        // timer and back to 9 for the other two.
        timerDialog.setWheelStyle(9);
        timerDialog.setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clothes_hanger;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app-wide message listener would otherwise keep this closed screen.
        BaseContext.instance.setMessageListener(null);
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(R.color.start_clothes_hanger_color);
    }

    @Override
    public void onItemChecked(int index, boolean isCheck) {
        // Null, empty and any value other than "1" all count as offline, which also covers the
        // time before refreshOnlineState has answered.
        if (StringChecks.isEmptyOrNullString(onlineState) || !"1".equals(onlineState)) {
            showToast(getString(R.string.device_offline_tips));
            return;
        }
        // Indexes match initControls. Items 0 to 2 send a motor_direction of up, stop or down, and
        // item 3 sends light_switch "1" when checked and "0" when not.
        if (index == 0) {
            sendBoolSetting(index, "motor_direction", "up", isCheck);
        } else if (1 == index) {
            sendBoolSetting(index, "motor_direction", "stop", isCheck);
        } else if (2 == index) {
            sendBoolSetting(index, "motor_direction", "down", isCheck);
        } else if (3 == index) {
            sendSwitchSetting(index, "light_switch", !isCheck ? "0" : "1");
        }
    }

    public void sendBoolSetting(final int index, String key, String value, final boolean close) {
        registerMediaListener();
        // Sends one SET_SIMPLE_FIELD key and value; success changes nothing on screen, and failure
        // shows the server message.
        final String msg = CommandBuilder.buildSingleField("SET_SIMPLE_FIELD", key, value);
        ApiClient.getInstance().uploadDeviceData("ClothesHangerActivity", device.getCameraId(), msg, response -> ApiClient.getInstance().deliverResult(response, result -> {
            stopPlayback();
            if (result == ApiResult.ResultCode.SUCCESS) {
            } else {
                ToastUtils.show(result.getMessage());
            }
        }));
    }

    public void queryLightSwitch(String deviceId) {
        String field = CommandBuilder.getSimpleField("light_switch");
        ApiClient.getInstance().setDeviceData("ClothesHangerActivity", deviceId, field, response -> ApiClient.getInstance().deliverResult(response, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                // Item 3 is checked only for "1"; a missing or other value unchecks it.
                String light_switch = MapUtils.getString(response.getResultMap(), "light_switch");
                navView.setItemChecked(3, "1".equals(light_switch));
            }
        }));
    }

    public void sendSwitchSetting(final int index, String key, String value) {
        registerMediaListener();
        final String msg = CommandBuilder.buildSingleField("SET_SIMPLE_FIELD", key, value);
        ApiClient.getInstance().uploadDeviceData("ClothesHangerActivity", device.getCameraId(), msg, response -> ApiClient.getInstance().deliverResult(response, result -> {
            stopPlayback();
            if (result == ApiResult.ResultCode.SUCCESS) {
                // Timer functions are only logged because the countdown view shows their state.
                // Other keys set the bar item to match: light_switch "1" checks item 3.
                if ("disinfection".equals(key) || "wind_dry".equals(key) || "hot_dry".equals(key)) {
                    LogUtils.debug("ClothesHangerActivity", "close is " + key);
                } else {
                    navView.setItemChecked(index, "1".equals(value));
                }

            } else {
                ToastUtils.show(result.getMessage());
            }
        }));
    }

    public void queryCountdown(String deviceId) {
        // Posted to the view's message queue, so it runs on the UI thread after the current work.
        navView.post(() -> registerMediaListener());
        String msg = CommandBuilder.actionJson("GET_COUNTDOWN_TASK");
        ApiClient.getInstance().setDeviceData("ClothesHangerActivity", deviceId, msg, response -> ApiClient.getInstance().deliverResult(response, result -> {
            stopPlayback();
            if (result == ApiResult.ResultCode.SUCCESS) {
                ArrayList countdown_list = MapUtils.getList(response.getResultMap(), "countdown_list");
                if (countdown_list != null && !countdown_list.isEmpty()) {
                    for (Map countdownItem : (ArrayList<Map>) countdown_list) {
                        Map todo = MapUtils.getMap(countdownItem, "todo");
                        String key = null;
                        for (Map.Entry entry : (Set<Map.Entry>) todo.entrySet()) {
                            key = (String) entry.getKey();
                        }
                        String t_time = (String) countdownItem.get("t_time");
                        String countdown = (String) countdownItem.get("countdown");
                        // Tasks missing either time are skipped, as are keys that are not one of
                        // the three timer functions.
                        if (!StringChecks.isEmptyOrNullString(t_time) && !StringChecks.isEmptyOrNullString(countdown)) {
                            if ("disinfection".equals(key)) {
                                // Example: t_time "600" and countdown "120" resume item 0 with 600
                                // and 480, the third value being t_time minus countdown.
                                countDownView.resumeCountDown(0, Integer.valueOf(t_time), Integer.valueOf(t_time) - Integer.valueOf(countdown));
                            } else if ("wind_dry".equals(key)) {
                                countDownView.resumeCountDown(1, Integer.valueOf(t_time), Integer.valueOf(t_time) - Integer.valueOf(countdown));
                            } else if ("hot_dry".equals(key)) {
                                countDownView.resumeCountDown(2, Integer.valueOf(t_time), Integer.valueOf(t_time) - Integer.valueOf(countdown));
                            }

                        }

                    }
                }
            }
        }));
    }

    public void sendCountdownSetting(final int seconds, final String key, String value, String todo, String t_time) {
        registerMediaListener();
        final String msg = CommandBuilder.addCountdownTask(String.valueOf(seconds), key, value, todo, t_time);
        ApiClient.getInstance().uploadDeviceData("ClothesHangerActivity", device.getCameraId(), msg, response -> ApiClient.getInstance().deliverResult(response, result -> {
            stopPlayback();
            if (result == ApiResult.ResultCode.SUCCESS) {
                // Uses selectedIndex as it stands when the response arrives.
                countDownView.startCountDown(selectedIndex, seconds);
                String countdown_id = MapUtils.getString(response.getResultMap(), "id");
                if (!StringChecks.isEmptyOrNullString(countdown_id)) {
                    // The task id is stored under the function name, e.g. "wind_dry", which is
                    // where stopCountdown looks it up.
                    DeviceNotifier.getInstance(this).putString(key, countdown_id);
                }

            } else {
                ToastUtils.show(result.getMessage());
            }
        }));

    }


    @Override
    public void onCountDownFinish(int index, boolean countDownEnd) {
        // Recorded first so onNumberSelected knows which timer the dialog is for.
        selectedIndex = index;
        // When true, the timer has ended, so the function is switched off with "0" and its server
        // task deleted. When false, the user tapped to start a timer.
        if (countDownEnd) {
            if (index == 0) {
                sendSwitchSetting(0, "disinfection", "0");
                stopCountdown(index, "disinfection");
            } else if (1 == index) {
                sendSwitchSetting(1, "wind_dry", "0");
                stopCountdown(index, "wind_dry");
            } else if (2 == index) {
                sendSwitchSetting(2, "hot_dry", "0");
                stopCountdown(index, "hot_dry");

            }
        } else {
            // Wind dry and hot dry exclude each other: tapping either while the other counts shows
            // clothes_tips and opens no dialog.
            if (2 == index && countDownView.isItemCounting(1)) {
                showToast(getString(R.string.clothes_tips));
                return;
            }
            if (1 == index && countDownView.isItemCounting(2)) {
                showToast(getString(R.string.clothes_tips));
                return;
            }
            if (index == 0) {
                timerDialog.setWheelStyle(11);
            } else {
                timerDialog.setWheelStyle(9);
            }
            timerDialog.show();
        }

    }

    public void stopCountdown(final int index, final String todo) {
        navView.post(() -> registerMediaListener());
        // Reads the id saved by sendCountdownSetting under the same function name.
        String countdown_id = DeviceNotifier.getInstance(this).getString(todo);
        String msg = CommandBuilder.delCountdownTask(countdown_id);
        ApiClient.getInstance().uploadDeviceData("ClothesHangerActivity", device.getCameraId(), msg, response -> ApiClient.getInstance().deliverResult(response, result -> {
            stopPlayback();
            if (result == ApiResult.ResultCode.SUCCESS) {
                // Only a successful delete resets the item on screen.
                countDownView.setDefault(index);
            }
        }));
    }

    @Override
    public void onNumberSelected(int number) {
        //自动关闭时间设置
        int seconds = number * 60;
        // The wheel value is in minutes: 30 gives 1800 seconds, and with selectedIndex 1 it sends
        // a wind_dry task of 1800.
        if (selectedIndex == 0) {
            sendCountdownSetting(seconds, "disinfection", "0", "disinfection", "1");
        } else if (1 == selectedIndex) {
            sendCountdownSetting(seconds, "wind_dry", "0", "wind_dry", "1");
        } else if (2 == selectedIndex) {
            sendCountdownSetting(seconds, "hot_dry", "0", "hot_dry", "1");
        }
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with RESULT_OK is handled, and the title changes only if a bean came
        // back.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                device = (CameraBean) data.getSerializableExtra("intent_bean");
                if (device != null) {
                    navBar.setTitle(device.getCameraName());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three queries run on every resume, so changes made on other screens show when the
        // user returns.
        queryLightSwitch(device.getCameraId());
        queryCountdown(device.getCameraId());
        refreshOnlineState();
    }

    private void refreshOnlineState() {
        ApiClient.getInstance().queryDeviceTask("ClothesHangerActivity", device.getCameraId(), msg -> ApiClient.getInstance().deliverResult(msg, result -> {
            stopPlayback();
            if (result == ApiResult.ResultCode.SUCCESS) {
                onlineState = MapUtils.getString(msg.getResultMap(), "online");
                // An empty flag returns before any colour change, leaving the previous look in
                // place.
                if (StringChecks.isEmptyOrNullString(onlineState)) return;
                // Online uses the hanger colour and drawable background; any other value switches
                // the status bar and background to the offline colour.
                if ("1".equals(onlineState)) {
                    setStatusBarColor(R.color.start_clothes_hanger_color);
                    viewFinder.setBackgroundRes(R.id.ll_bg, R.drawable.shape_clothes_hanger_bg);

                } else {
                    setStatusBarColor(R.color.offline_bg_color);
                    viewFinder.setBackgroundColor(R.id.ll_bg, ContextCompat.getColor(this, R.color.offline_bg_color));
                }
            } else {
                showToast(result.getMessage());
            }
        }));
    }


    private void initControls(CameraBean device) {
        navView.setItemIcon(0, R.drawable.selector_clothes_hanger_press_up);
        navView.setItemIcon(1, R.drawable.selector_clothes_hanger_press_pause);
        navView.setItemIcon(2, R.drawable.selector_clothes_hanger_press_down);
        navView.setItemIcon(3, R.drawable.selector_clothes_hanger_light);
        navView.setItemText(0, getString(R.string.up));
        navView.setItemText(1, getString(R.string.pause));
        navView.setItemText(2, getString(R.string.down));
        navView.setItemText(3, getString(R.string.light));
        // Only CH2 gets the countdown view, made visible and wired to this activity here.
        if (DeviceType.CH2 == device.getDeviceType()) {
            countDownView = (CountDownView) viewFinder.getView(R.id.count_down_view);
            countDownView.setVisibility(View.VISIBLE);
            countDownView.setListener(this);
        }
    }

    private void applyDeviceStatus(Map<String, Object> _map) {
        // Each key is handled on its own, so one message can update several controls.
        for (Map.Entry<String, Object> m : _map.entrySet()) {
            if ("light_switch".equals(m.getKey())) {
                navView.setItemChecked(3, "1".equals(m.getValue()));
            } else if ("disinfection".equals(m.getKey())) {
                int disinfect_value = Integer.valueOf((String) m.getValue());
                if (1 == disinfect_value) {
                    String disinfect_time_remain = (String) _map.get("disinfect_time_remain");
                    if (!TextUtils.isEmpty(disinfect_time_remain)) {
                        // Remaining times arrive in minutes and are passed in seconds: "15"
                        // resumes item 0 at 900.
                        countDownView.resumeCountDown(0, Integer.valueOf(disinfect_time_remain) * 60, 0);
                    }
                } else {
                    countDownView.setDefault(0);
                }
            } else if ("hot_dry".equals(m.getKey())) {
                int hot_dry_value = Integer.valueOf((String) m.getValue());
                // When hot dry is on, the wind-dry item is also reset if its remaining time is
                // exactly 0.
                if (1 == hot_dry_value) {
                    String hot_dry_time_remain = (String) _map.get("hot_dry_time_remain");
                    if (!TextUtils.isEmpty(hot_dry_time_remain)) {
                        countDownView.resumeCountDown(2, Integer.valueOf(hot_dry_time_remain) * 60, 0);
                    }
                    String wind_dry_time_remain = (String) _map.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(wind_dry_time_remain)) {
                        if (Integer.valueOf(wind_dry_time_remain) == 0) {
                            countDownView.setDefault(1);
                        }
                    }
                } else {
                    // When hot dry is off, item 2 is reset and wind dry resumes from
                    // wind_dry_time_remain if that value is present.
                    countDownView.setDefault(2);
                    String wind_dry_time_remain = (String) _map.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(wind_dry_time_remain)) {
                        countDownView.resumeCountDown(1, Integer.valueOf(wind_dry_time_remain) * 60, 0);
                    }
                }

            } else if ("wind_dry".equals(m.getKey())) {
                int wind_dry_value = Integer.valueOf((String) m.getValue());
                if (1 == wind_dry_value) {
                    String wind_dry_time_remain = (String) _map.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(wind_dry_time_remain)) {
                        countDownView.resumeCountDown(1, Integer.valueOf(wind_dry_time_remain) * 60, 0);
                    }
                } else {
                    // Any value other than 1 resets the wind-dry item.
                    countDownView.setDefault(1);
                }
            }

        }
    }
}
