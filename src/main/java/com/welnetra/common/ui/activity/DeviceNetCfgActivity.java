/*
 * Runs the lock-pairing step through a gateway. It first asks the gateway for its device list, and
 * if a LOCK sub-device is already there it adds that lock at once. Otherwise it tells the gateway
 * to start matching and runs a 120-second countdown. Every fifth second of that countdown polls
 * the gateway's found-device list, and the first LOCK entry is added through
 * SET_GATEWAY_DEVICE_ADD, which on success opens SelectedSceneActivity. If the count reaches zero,
 * matching is stopped and BindFailActivity replaces this screen. The counting, stopThread and
 * resumeMatch flags tie the Handler loop to the activity lifecycle, so leaving the screen halts
 * matching and returning restarts it.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 设备配网界面
 */
public class DeviceNetCfgActivity extends BaseActivity {

    /**
     * Created with the constructing thread's Looper, so ticks run on the UI thread and may update
     * views directly.
     */
    private Handler handler = new Handler();
    /**
     * One shared Runnable instance lets stop() remove exactly the pending tick through
     * removeCallbacks.
     */
    private Runnable tickRunnable = () -> tick();
    /**
     * Seconds left. start() never resets it, so the count carries across pauses, and its current
     * value is also sent as the matching time in startGatewayMatch.
     */
    private int secondLeath = 120;
    private String gatewayId; // 网关ID
    private String deviceTypeStr; // 设备类型字符串
    private CommonNavBar navBar; // 导航栏视图
    /**
     * Read by tick before it reposts itself; stop() sets it so that a tick already running
     * schedules no further tick.
     */
    private boolean stopThread = false; // 停止线程标志
    /**
     * True only from a successful match start until stop(); onPause copies it into resumeMatch
     * before stopping.
     */
    private boolean counting = false; // 倒计时是否在运行
    private boolean resumeMatch = false; // 返回界面时是否重新开始匹配

    // 启动倒计时
    private void start() {
        stopThread = false;
        counting = true;
        // The first tick fires after one second, and each tick then reposts itself while
        // stopThread is false.
        handler.postDelayed(tickRunnable, 1000);
        ViewFinder.setVisible(R.id.tv_second, true);
    }

    // 停止倒计时
    private void stop() {
        stopThread = true;
        counting = false;
        if (tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        ViewFinder.setVisible(R.id.tv_second, false);
    }

    // 跳转到绑定失败界面
    private void gotoBindFail() {
        Intent intent = new Intent(DeviceNetCfgActivity.this, BindFailActivity.class);
        // The type is forwarded only when non-empty; otherwise BindFailActivity gets no type
        // extra.
        if (!StringChecks.isEmptyOrNullString(deviceTypeStr)) {
            intent.putExtra("device_type_str", deviceTypeStr);
        }
        startActivity(intent);
        finish();
    }

    // 倒计时任务
    private void tick() {
        // Shows the value before decrementing: the first tick shows 120s and leaves 119, and a
        // lookup runs whenever the new value is divisible by 5, so at 115, 110 and so on down to
        // 0.
        ViewFinder.setText(R.id.tv_second, secondLeath + "s");
        secondLeath--;
        // 每5秒查找一次
        if (secondLeath % 5 == 0) {
            findLockDevice();
        }
        // The next tick is posted before the end check; when the count reaches 0, the stop() call
        // just below removes that pending post.
        if (!stopThread) {
            handler.postDelayed(tickRunnable, 1000);
        }
        // 倒计时结束
        if (secondLeath <= 0) {
            stop();
            stopGatewayMatch();
            gotoBindFail();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_net_cig;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0,
                getString(R.string.network_config));
        // 设置导航栏点击事件
        navBar.setOnNavBarClick((navBarPosition) -> {
            switch (navBarPosition) {
                case LEFT_FIRST:
                    finish();
                    break;
                case RIGHT_TEXT:
                    break;
            }
        });
        // 获取传递的参数
        gatewayId = getIntent().getStringExtra("intent_string");
        deviceTypeStr = getIntent().getStringExtra("device_type_str");

    }

    @Override
    protected void loadData() {
        // 开始搜索网关设备
        searchGatewayDevices();
    }

    @Override
    public void onClick(View v) {

    }

    // 停止网关匹配
    public void stopGatewayMatch() {
        // The result callback ignores the outcome, so a failed stop is neither reported nor
        // retried.
        ApiClient.getInstance().uploadDeviceData("DeviceNetCfgActivity", gatewayId,
                CommandBuilder.buildAction("SET_GATEWAY_DEVICE_MATCH_STOP"), NetResult->{
            ApiClient.getInstance().deliverResult(NetResult,apiResult -> {

            });
        });
    }

    // 添加锁设备
    public void addLockDevice(String lockId) {
        // Paired with the stopPlayback call in the result callback, which runs whichever way the
        // result goes.
        registerMediaListener();
        ApiClient.getInstance().uploadDeviceData("DeviceNetCfgActivity", gatewayId,
                CommandBuilder.buildActionWithParam("SET_GATEWAY_DEVICE_ADD", "device_id", Arrays.asList(lockId)),
                NetResult->{
            ApiClient.getInstance().deliverResult(NetResult,apiResult -> {
                stopPlayback();
                if (apiResult==ApiResult.ResultCode.SUCCESS) {
                    Intent intent = new Intent(DeviceNetCfgActivity.this, SelectedSceneActivity.class);
                    intent.putExtra("intent_string", gatewayId);
                    // The type is read again from the launching intent rather than from
                    // deviceTypeStr; both come from the same extra.
                    String typeStr = getIntent().getStringExtra("device_type_str");
                    if (!StringChecks.isEmptyOrNullString(typeStr)) {
                        intent.putExtra("device_type_str", typeStr);
                        DeviceBindChecker.getInstance().setDevice(DeviceType.getDeveiceType(typeStr));
                    }
                    intent.putExtra("IS_BIND", true);
                    stop();
                    startActivity(intent);
                    // The countdown is stopped before the next screen starts, so it is not resumed.
                    stopGatewayMatch();
                } else {
                    showToast(apiResult.getMessage());
                }
            });
        });
    }

    // 查找锁设备
    public void findLockDevice() {
        // Called from tick every fifth second while the countdown runs.
        ApiClient.getInstance().setDeviceData("DeviceNetCfgActivity", gatewayId,
                CommandBuilder.buildAction("GET_GATEWAY_FIND_DEVICE_LIST"), NetResult->{
            ApiClient.getInstance().deliverResult(NetResult,apiResult -> {
                if (apiResult==ApiResult.ResultCode.SUCCESS) {
                    //获取到的设备数据列表
                    List<Map> dataList = MapUtils.getList(NetResult.getResultMap(), "device_list");
                    // A null or empty list means nothing has been found yet, and the next poll
                    // five seconds later tries again.
                    if (dataList != null && !dataList.isEmpty()) {
                        for (Map map : dataList) {
                            Object deviceType = map.get("device_type");
                            //查找到智能门锁
                            if ("LOCK".equals(deviceType)) {
                                ViewFinder.setVisible(R.id.tv_find_lock, true);
                                ViewFinder.setVisible(R.id.tv_find_lock_tips, true);
                                // The countdown is not stopped here; it keeps ticking and polling
                                // until addLockDevice succeeds and calls stop().
                                addLockDevice((String) map.get("device_id"));
                                return;
                            }
                        }
                    }
                } else {
                    // An error only shows a toast, and the countdown and polling go on.
                    showToast(apiResult.getMessage());
                }
            });
        });
    }

    // 搜索网关设备
    public void searchGatewayDevices() {
        // Posted to the nav bar's message queue, so registerMediaListener runs after the current
        // UI work; stopPlayback in the result callback ends it.
        navBar.post(()->{
           registerMediaListener();
        });

        ApiClient.getInstance().setDeviceData("DeviceNetCfgActivity", gatewayId,
                CommandBuilder.buildAction("GET_GATEWAY_DEVICE_LIST"), NetResult->{
            ApiClient.getInstance().deliverResult(NetResult,apiResult -> {
                stopPlayback();
                if (apiResult == ApiResult.ResultCode.SUCCESS) {
                    //获取到的设备数据列表
                    List<Map> dataList = MapUtils.getList(NetResult.getResultMap(), "device_list");
                    // Matching and the countdown start when the gateway reports no LOCK
                    // sub-device.
                    if (dataList == null || dataList.isEmpty()) {
                        ViewFinder.setVisible(R.id.tv_search, true);
                        ViewFinder.setVisible(R.id.tv_search_tips, true);
                        //没有搜索到子设备，开始网关匹配
                        startGatewayMatch();
                    } else {
                        // Looks for the first LOCK entry; a list holding only other types falls
                        // through and starts matching, just as an empty list does.
                        for (Map map : dataList) {
                            Object deviceType = map.get("device_type");
                            //查找到智能门锁
                            if ("LOCK".equals(deviceType)) {
                                ViewFinder.setVisible(R.id.tv_find_lock, true);
                                ViewFinder.setVisible(R.id.tv_find_lock_tips, true);
                                addLockDevice((String) map.get("device_id"));
                                return;
                            }
                        }
                        ViewFinder.setVisible(R.id.tv_search, true);
                        ViewFinder.setVisible(R.id.tv_search_tips, true);
                        //没有锁设备，开始网关匹配
                        startGatewayMatch();
                    }

                } else {
                    //错误码处理
                    showToast(apiResult.getMessage());
                }
            });
        });
    }

    // 生命周期方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any pending tick so that none runs after the activity is destroyed.
        stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the countdown and matching. onResume restarts matching if the
        // countdown was running.
        resumeMatch = counting;
        stop();
        stopGatewayMatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The seconds label is shown on every resume, even when no countdown will restart.
        ViewFinder.setVisible(R.id.tv_second, true);
        if (resumeMatch) {
            resumeMatch = false;
            // Restarts matching with the seconds left; for example, pausing at 90 sends time 90,
            // and the countdown resumes from 90 only once the gateway accepts.
            startGatewayMatch();
        }
    }

    // 开始网关匹配
    public void startGatewayMatch() {
        navBar.post(()->{
            registerMediaListener();
        });

        ApiClient.getInstance().uploadDeviceData("DeviceNetCfgActivity", gatewayId,
                CommandBuilder.buildActionWithParam("SET_GATEWAY_DEVICE_MATCH_START", "time", String.valueOf(secondLeath)),
                NetResult->{
            ApiClient.getInstance().deliverResult(NetResult,apiResult -> {
                stopPlayback();
                // Only a successful start begins the countdown; a failure leaves counting false
                // and shows no message.
                if (apiResult==ApiResult.ResultCode.SUCCESS) {
                    start();
                }
            });
        });
    }
}
