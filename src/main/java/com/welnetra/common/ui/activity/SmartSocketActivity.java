/*
 * Shows and controls a power socket attached to a gateway. The device bean and its list-item map
 * come from the intent. The power state is queried at start, and the same power views are
 * refreshed from three places: the query reply, pushed G_DEVICECHANGE messages, and the reply to a
 * user toggle. A local countdown shows the time left on a timed task. A Handler re-posts it every
 * second; it is loaded from the device on each onResume, started from the timing dialog, and
 * stopped on onPause or when it reaches zero. Each request calls registerMediaListener first and
 * stopPlayback in its reply callback.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
import com.welnetra.common.dialog.SocketTimingDialog;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.DateUtil;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SmartSocketActivity extends BaseActivity implements NavView.OnItemCheckedListener, SocketTimingDialog.OnSocketTimingSelectedListener {

    /**
     * Bean from the "intent_bean" extra, replaced when settings returns; its camera id addresses
     * every request and its child device id names the socket.
     */
    private CameraBean device;
    private Handler handler = new Handler();
    private SocketTimingDialog timerDialog;
    private NavView navView;
    /**
     * Seconds left on the countdown; each tick shows the value and then decrements it.
     */
    private int remainingSeconds;
    /**
     * Set by stopCountdown so a tick that is already running does not re-post itself; cleared
     * again by startCountdown.
     */
    private boolean countdownPaused = false;
    private CommonNavBar navBar;
    /**
     * List-item map from the "DEVICE_ITEM" extra; only "device_status" is read from it.
     */
    private Map<String, Object> deviceItem;
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly what postDelayed scheduled.
     */
    private Runnable countdownTask = () -> tickCountdown();
    // Kept so onDestroy removes the same listener that initData added.
    private final NotifyService.MessageListener notifyListener = msg -> handleMessage(msg);

    /**
     * Pending ticks are removed before posting, so calling this twice keeps one tick chain rather
     * than two ticking per second. The first tick comes one second later, so the label keeps its
     * old text until then.
     */
    private void startCountdown() {
        countdownPaused = false;
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
        viewFinder.setVisible(R.id.tv_timing_sum, true);
        viewFinder.setVisible(R.id.tv_time_tips, true);
    }

    /**
     * Cancels any pending tick and hides both countdown labels. Because this runs from onPause, no
     * time is counted while paused; onResume asks the device for the current value instead.
     */
    private void stopCountdown() {
        countdownPaused = true;
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
        viewFinder.setVisible(R.id.tv_timing_sum, false);
        viewFinder.setVisible(R.id.tv_time_tips, false);
    }

    /**
     * Acts only when the push carries a non-empty power_switch, so changes to other fields leave
     * the view as it is; "1" means on and any other value means off.
     */
    private void handleDeviceStatus(Map<String, Object> deviceData) {
        if (!TextUtils.isEmpty(MapUtils.getString(deviceData, "power_switch"))) {
            navView.setItemChecked(0, "1".equals(deviceData.get("power_switch")));
            viewFinder.setText(R.id.tv_status, getString("1".equals(deviceData.get("power_switch")) ? R.string.socket_open : R.string.socket_close));
            viewFinder.setImageRes(R.id.tv_image, "1".equals(deviceData.get("power_switch")) ? R.drawable.socket_pic_on : R.drawable.socket_pic_off);
        }
    }

    /**
     * Parses a pushed JSON message. Only type G_DEVICECHANGE with a non-null, non-empty data map
     * reaches handleDeviceStatus; a JSON parse error is printed and the message is dropped.
     */
    private void handleMessage(String msg) {
        LogUtils.debug("SmartSocketActivity", "msg: " + msg);
        try {

            Map<String, Object> msgMap = JsonUtil.parseToMap(msg);
            if ("G_DEVICECHANGE".equals(msgMap.get("type"))) {//网关设备状态改变
                Map<String, Object> deviceData = (Map<String, Object>) msgMap.get("data");

                if (null != deviceData && !deviceData.isEmpty()) {
                    handleDeviceStatus(deviceData);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with 3 seconds left, the ticks show 3, 2 and 1. After showing 1 the value becomes
     * 0; the tick re-posts, but stopCountdown then removes that post and hides the labels.
     */
    private void tickCountdown() {
        viewFinder.setText(R.id.tv_timing_sum, DateUtil.formatDuration(remainingSeconds));
        remainingSeconds--;
        // The re-post happens before the zero check, so the check below can cancel it.
        if (!countdownPaused) {
            handler.postDelayed(countdownTask, 1000);
        }
        if (remainingSeconds <= 0) {
            stopCountdown();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        // The listener is registered before the query, so a push that arrives during the request
        // also updates the view.
        BaseContext.instance.addNotifyListener(notifyListener);
        queryPowerStatus();
    }

    @Override
    protected void initView() {

        // Gives the spacer the status bar's height, so content sits below the transparent status
        // bar set in readIntentData.
        View statusBarView = viewFinder.getView(R.id.status_bar);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);

        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w, getString(R.string.smart_socket));
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        // The left icon closes the screen. The right icon opens settings with request code 100,
        // which onActivityResult matches.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("intent_bean", device);
                startActivityForResult(intent, 100);

            }
        });

        // Uses device and deviceItem, so readIntentData must already have filled them.
        viewFinder.setImageRes(R.id.iv_device_image, device.getChildDeviceType().getSetNameImg());
        // device_status "1" shows online, "2" shows sleep, and anything else shows offline; the
        // background only tells "1" apart from the rest.
        viewFinder.setText(R.id.tv_device_status, "1".equals(deviceItem.get("device_status")) ? getString(R.string.online) : getString("2".equals(deviceItem.get("device_status")) ? R.string.device_sleep : R.string.offline));
        viewFinder.setBackgroundColor(R.id.constraint_layout, "1".equals(deviceItem.get("device_status")) ? R.color.socket_bg : R.color.offline_bg_color);

        navView = viewFinder.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);

        // The dialog is built once here and shown from nav item 2; its choice arrives in
        // onTimeSelected.
        timerDialog = new SocketTimingDialog(this, "0");
        timerDialog.setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_socket;
    }

    @Override
    protected void readIntentData() {
        super.readIntentData();
        setStatusBarColor(R.color.transparent);
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
    }

    @Override
    public void onTimeSelected(String tag, int hour, int min) {
        // Example: 1 hour 30 minutes gives 3600 + 1800 = 5400 seconds. The local countdown starts
        // before the device confirms the task.
        remainingSeconds = hour * 60 * 60 + min * 60;
        startCountdown();
        sendCountdownTask(remainingSeconds, "pri_switch", "0", "", "");
    }

    @Override
    public void onItemChecked(int index, boolean isChecked) {
        // Item 0 toggles power, item 1 opens TimingActivity, and item 2 shows the timing dialog;
        // other indexes do nothing.
        if (1 == index) {
            Intent intent = new Intent(this, TimingActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        } else if (index == 0) {
            setPowerStatus(index, isChecked ? "1" : "0");
        } else if (2 == index) {
            timerDialog.show();
        }

    }

    /**
     * Reads only the first entry of countdown_list and parses its "countdown" string as seconds.
     * An empty list or an empty string leaves the countdown stopped. A non-numeric value makes
     * Integer.valueOf throw NumberFormatException. A failure result shows its message as a toast.
     */
    public void queryCountdown() {


        registerMediaListener();
        String command = CommandBuilder.actionJson("GET_COUNTDOWN_TASK");
        ApiClient.getInstance().setDeviceData("SmartSocketActivity", this.device.getCameraId(), command, entity ->
                ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        Map<String, Object> data = MapUtils.getMap(entity.getResultMap(), "data");
                        List<Map<String, Object>> list = MapUtils.getList(data, "countdown_list");
                        if (!list.isEmpty()) {
                            Map<String, Object> item = list.get(0);
                            String countdown = (String) item.get("countdown");
                            if (!TextUtils.isEmpty(countdown)) {
                                remainingSeconds = Integer.valueOf(countdown);
                                startCountdown();
                            }
                        }
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }


    /**
     * Requests only power_switch and applies the same view update as a push, but without the empty
     * check, so a missing key is shown as off. A failure result changes nothing.
     */
    public void queryPowerStatus() {
        registerMediaListener();
        String command = CommandBuilder.getGatewayDeviceStatus(this.device.getChildDeviceId(), Arrays.asList("power_switch"));
        ApiClient.getInstance().setDeviceData("SmartSocketActivity", this.device.getCameraId(), command, entity ->
                ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        Map<String, Object> resultMap = MapUtils.getMap(entity.getResultMap(), "data");
                        navView.setItemChecked(0, "1".equals(resultMap.get("power_switch")));
                        viewFinder.setText(R.id.tv_status, getString("1".equals(resultMap.get("power_switch")) ? R.string.socket_open : R.string.socket_close));
                        viewFinder.setImageRes(R.id.tv_image, "1".equals(resultMap.get("power_switch")) ? R.drawable.socket_pic_on : R.drawable.socket_pic_off);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings return with request code 100 and RESULT_OK is handled; the title
        // changes only when a bean comes back.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            device = (CameraBean) data.getSerializableExtra("intent_bean");
            if (null != device) navBar.setTitle(device.getChildDeviceType().getCameraName());

        }
    }

    @Override
    protected void onDestroy() {
        // Removes the same listener instance that initData added.
        BaseContext.instance.removeNotifyListener(notifyListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the countdown matches the device after a
        // pause.
        queryCountdown();
    }

    /**
     * On success the returned task id is stored in DeviceNotifier under the control name
     * ("pri_switch" from onTimeSelected); an empty or null id is not stored. A failure is shown as
     * a toast.
     */
    public void sendCountdownTask(int countdown, String control, String toggle, String value, String music) {
        registerMediaListener();
        String command = CommandBuilder.addGatewayCountdownTask(device.getChildDeviceId(), String.valueOf(countdown), control, toggle, value, music);
        ApiClient.getInstance().uploadDeviceData("SmartSocketActivity", this.device.getCameraId(), command, entity ->
                ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        String id = MapUtils.getString(entity.getResultMap(), "id");
                        if (!StringChecks.isEmptyOrNullString(id)) {
                            DeviceNotifier.getInstance(SmartSocketActivity.this).putString(control, id);
                        }
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

    /**
     * The nav item, status text and image change only after the device confirms; on failure only a
     * toast is shown.
     */
    public void setPowerStatus(int index, String power_switch) {
        registerMediaListener();
        String command = CommandBuilder.buildMapCommand("SET_GATEWAY_DEVICE_STATUS", new String[]{"device_id", "power_switch"}, this.device.getChildDeviceId(), power_switch);
        ApiClient.getInstance().uploadDeviceData("SmartSocketActivity", this.device.getCameraId(), command, entity ->
                ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        navView.setItemChecked(index, "1".equals(power_switch));
                        viewFinder.setText(R.id.tv_status, getString("1".equals(power_switch) ? R.string.socket_open : R.string.socket_close));
                        viewFinder.setImageRes(R.id.tv_image, "1".equals(power_switch) ? R.drawable.socket_pic_on : R.drawable.socket_pic_off);
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }
}
