/*
 * Runs the pairing of a sub-device to a gateway. loadData sends a match-start command carrying the
 * 120-second countdown and registers for push messages. Once the command succeeds, a handler ticks
 * once per second, and every fifth tick it asks the gateway for the devices it has found and
 * merges new ones into the list. When the count reaches zero the screen stops matching and opens
 * the bind-failure screen. If the user picks a device and taps send, the countdown and matching
 * stop and a bind is attempted. A device that is not yet bound is then added. A pushed
 * G_DEVICE_BIND message with status "1" opens scene selection.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GatewayDeviceSelectAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @describe 智慧网关设备配置
 */
public class SmartGatewayCfgActivity extends BaseActivity implements NotifyService.MessageListener {

    private String gatewayId;
    private String deviceType;
    private CommonNavBar navBar;
    private RecyclerView recyclerView;
    private GatewayDeviceSelectAdapter deviceAdapter;
    private List<Map<String, Object>> deviceList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_gateway_cfg;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        // The screen is kept on so the display does not sleep while the countdown and polling run.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void initViews() {
        deviceList = new ArrayList<>();
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,0,getString(R.string.connect_wifi));
        navBar.setOnNavBarClick(position -> {
            if  (position == CommonNavBar.NavBarPosition.LEFT_FIRST){
                finish();
            }else if  (position == CommonNavBar.NavBarPosition.RIGHT_TEXT){
            }
        });
        viewFinder.setOnClickListener(R.id.tv_send_wifi,this);

        gatewayId = getIntent().getStringExtra("device_id");
        // deviceType may be absent. Every use of it is guarded by an empty check.
        deviceType = getIntent().getStringExtra("device_type");
        initList();
    }


    @Override
    protected void loadData() {
        startMatch();
        // The listener added here is removed in onDestroy.
        BaseContext.instance.addNotifyListener(this);
    }

    private void initList() {

        recyclerView = (RecyclerView) viewFinder.getView(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new GatewayDeviceSelectAdapter(this);
        recyclerView.setAdapter(deviceAdapter);
    }

    private Handler handler = new Handler();
    /**
     * The countdown is in seconds, starting at 120. startMatch sends it as the match "time" value,
     * and each tick decrements it by one.
     */
    private int countdown = 2 * 60;
    /**
     * Each run re-posts this same runnable from pollCountdown until the stopped flag is set, so it
     * forms a one-second loop.
     */
    private Runnable pollRunnable = () -> {
        pollCountdown();
    };

    /**
     * 定时查询结果
     */
    private void pollCountdown() {
        LogUtils.d("DeviceNetCfgActivity", "polling");
        viewFinder.setText(R.id.tv_second, this.countdown + "s");
        --countdown;
        // Tracing from 120, the first tick shows "120s" and leaves 119. Queries then run at 115,
        // 110, and so on down to 5 and 0.
        if (countdown % 5 == 0) {
            queryDeviceList();
        }
        // The next tick is posted before the zero check below. That is why stopCountdown has to
        // remove the pending callback when the count reaches 0.
        if (!stopped) {
            handler.postDelayed(pollRunnable, 1 * 1000);
        }

        if (countdown <= 0) {
            stopCountdown();
            stopMatch();
            gotoBindFail();
        }
    }


    /**
     * 恢复倒计时
     */
    private void resumeCountdown() {
        // The stopped flag is cleared first, so the tick that runs one second later keeps
        // re-posting itself.
        stopped = false;
        handler.postDelayed(pollRunnable, 1 * 1000);
        viewFinder.setVisible(R.id.tv_second, true);
    }

    /**
     * 停止倒计时
     */
    private void stopCountdown() {
        // Setting the flag stops a tick that is already running from re-posting, and
        // removeCallbacks drops a tick that is already queued.
        stopped = true;
        if (pollRunnable != null)
            handler.removeCallbacks(pollRunnable);
        viewFinder.setVisible(R.id.tv_second, false);
    }

    private void gotoBindFail() {
        Intent failIntent = new Intent(this, BindFailActivity.class);
        if (!StringChecks.isEmptyOrNullString(deviceType)) {
            failIntent.putExtra("device_type_str", deviceType);
        }
        startActivity(failIntent);
        finish();
    }

    /**
     * 开启设备配对 提交命令
     */
    public void startMatch() {
        // Registering the media listener is deferred through navBar.post, so it runs on the UI
        // thread after the current work finishes.
        navBar.post(() -> registerMediaListener());
        // The command sends "time" as the current countdown ("120" at start) and
        // "gateway_encry_type" as "0". The countdown starts only on success, so a failed start
        // never polls and never times out.
        ApiClient.getInstance().uploadDeviceData("DeviceNetCfgActivity", gatewayId,
                CommandBuilder.buildMapCommand("SET_GATEWAY_DEVICE_MATCH_START", new String[]{"time",
                        "gateway_encry_type"}, String.valueOf(countdown), "0"), data -> ApiClient.getInstance().handleResult(data,
                code -> {
                    stopPlayback();
                    if (code == ApiResult.ResultCode.SUCCESS) {
                        resumeCountdown();
                    }
                }));
    }

    public void stopMatch() {
        // The stop command's result is read but nothing is done with it.
        ApiClient.getInstance().uploadDeviceData("DeviceNetCfgActivity", gatewayId,
                CommandBuilder.actionJson("SET_GATEWAY_DEVICE_MATCH_STOP"), data -> ApiClient.getInstance().handleResult(data,
                        code -> {
                        }));
    }

    private boolean stopped = false;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send_wifi){
            // Sending needs a selected row. A negative position means nothing is selected, and the
            // button stays disabled until the first non-empty device list arrives.
            if (deviceAdapter.getSelectedPosition() >= 0){
                stopCountdown();
                stopMatch();
                Map<String, Object> objectMap = deviceAdapter.getItems().get(deviceAdapter.getSelectedPosition());
                bindDevice(gatewayId, (String) objectMap.get("device_id"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseContext.instance.removeNotifyListener(this);
        // Stopping the ticks here stops the handler from running pollCountdown after the screen is
        // destroyed.
        stopCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewFinder.setVisible(R.id.tv_second, true);
    }

    @Override
    public void onMessageReceived(String message) {
        // Messages are parsed as JSON maps, and only the G_DEVICE_BIND type is handled. Playback
        // stops for any such message. Only a non-empty data map with status "1" opens the next
        // screen, and a parse failure is printed and the message dropped.
        LogUtils.d("DeviceNetCfgActivity", "msg: " + message);
        try {
            Map<String, Object> map = JsonUtil.parseMap(message);
            if ("G_DEVICE_BIND".equals(map.get("type"))) {
                stopPlayback();
                Map<String, Object> data = (Map<String, Object>) map.get("data");
                if (data != null && !data.isEmpty()) {
                    if ("1".equals(data.get("status"))) {
                        Intent intent = new Intent(this, SelectedSceneActivity.class);
                        intent.putExtra("device_id", gatewayId);
                        intent.putExtra("intent_string", (String) data.get("sensor_id"));
                        if (!StringChecks.isEmptyOrNullString(deviceType)) {
                            intent.putExtra("device_type_str", deviceType);
                            // The pairing device type is recorded in DeviceBindChecker only when
                            // the intent supplied one.
                            DeviceBindChecker.getInstance().setDevice(DeviceType.getDeveiceType(deviceType));
                        }
                        intent.putExtra("IS_BIND", true);
                        startActivity(intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询网关扫描后的设备列表
     * 如果找到设备并展示列表后可选择设备绑定
     */
    private boolean newDevice = true;

    /**
     * An empty found list changes nothing. The first non-empty list fills the list, shows the
     * tips, and enables send. Each later list appends only ids not already in the adapter. For
     * example, existing A and B with a response of B and C gives A, B, C. Failures show the code's
     * message.
     */
    public void queryDeviceList() {
        ApiClient.getInstance().setDeviceData("DeviceNetCfgActivity", this.gatewayId, CommandBuilder.actionJson("GET_GATEWAY_FIND_DEVICE_LIST"), data -> ApiClient.getInstance().handleResult(data, code -> {
            if (code == ApiResult.ResultCode.SUCCESS) {
                List<Map<String, Object>> dataList = MapUtils.getList(data.getResultMap(), "device_list");
                if (!dataList.isEmpty()) {
                    if (deviceList.isEmpty()) {
                        //初始填充
                        viewFinder.setVisible(R.id.tv_search_add_tips, true);
                        deviceList.addAll(dataList);
                        deviceAdapter.addAll(deviceList);
                        viewFinder.setEnabled(R.id.tv_send_wifi, true);
                    } else {
                        //最新列表中不在已有列表里的设备追加进来
                        for (Map<String, Object> item : dataList) {
                            // The flag is reset for each incoming item, so one duplicate does not
                            // suppress the items after it.
                            newDevice = true;
                            String itemId = (String) item.get("device_id");
                            for (Map<String, Object> Olditem : deviceAdapter.getItems()) {
                                if (itemId.equals(Olditem.get("device_id"))) {
                                    newDevice = false;
                                    break;
                                }
                            }

                            if (newDevice) {
                                deviceList.add(item);
                            }
                        }
                        deviceAdapter.setItems(deviceList);
                    }
                }
                // Returning here means the toast below shows only for non-success codes.
                return;
            }
            this.showToast(code.getMessage());
        }));
    }


    public void addDevice(String deviceId) {
        // The add command sends "device_id" as a one-element list. Success updates nothing on
        // screen, and a failure shows a toast.
        ApiClient.getInstance().uploadDeviceData("DeviceNetCfgActivity", this.gatewayId, CommandBuilder.buildSingleField("SET_GATEWAY_DEVICE_ADD", "device_id", Arrays.asList(deviceId)),
                data -> ApiClient.getInstance().handleResult(data, code -> {
                    if (code == ApiResult.ResultCode.SUCCESS) {
                    } else {
                        showToast(code.getMessage());
                    }
                }));
    }

    /**
     * On success, a "bind" value of "1" means the device is already bound. That case shows a
     * dialog whose right button opens the gateway detail with a new CameraBean carrying only the
     * gateway id. Any other value goes on to addDevice and leaves playback running. A failure
     * stops playback and shows a toast.
     */
    public void bindDevice(String gatewayId, String deviceId) {
        registerMediaListener();
        ApiClient.getInstance().bindGatewayDevice("DeviceNetCfgActivity", gatewayId, deviceId,
                data -> ApiClient.getInstance().handleResult(data, code -> {
                    if (code == ApiResult.ResultCode.SUCCESS) {
                        if ("1".equals(MapUtils.getString(data.getResultMap(), "bind"))) {//已经绑定
                            stopPlayback();
                            DialogHelper.getInstance().showConfirmMessage(this, getResources().getString(R.string.gateway_is_bind_tips), null,
                                    getResources().getString(R.string.cancel_main_page), false, buttonType -> {
                                        if (buttonType == DialogHelper.ButtonType.RIGHT) {
                                            CameraBean gateway = new CameraBean();
                                            gateway.setCameraId(gatewayId);
                                            startActivity(new Intent(this, SmartGatewayActivity.class).putExtra("intent_bean", gateway));
                                        }
                                    });
                        } else {
                            addDevice(deviceId);
                        }
                    } else {
                        stopPlayback();
                        showToast(code.getMessage());
                    }
                }));
    }

}
