/*
 * Runs a device firmware upgrade with a progress dialog, a one-second countdown and periodic
 * status polling, all scheduled on one Handler. startUpdate stores the activity, device, listener
 * and mode, then shows a DeviceUpdateDialog; when the dialog reports action 2, requestUpdate asks
 * the server to upgrade and, on success, posts countdownTask and pollTask. pollTask lowers
 * countdown each second and calls checkUpdateStatus every fifth tick, which opens the cancel/retry
 * dialog on status "2" and re-queries the version on "3". When queryVersion then sees "2" it stops
 * the timers and hands over to progressTask, a fast animation that closes the dialog. All state
 * sits in the shared singleton, so a second startUpdate overwrites the first's fields.
 */
package com.welnetra.common.api;

import android.app.Activity;
import android.os.Handler;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.DeviceUpdateDialog;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;

/**
 * 固件更新工具类
 */
public class FirmwareUpdater {

    // ==========================
    // 单例实例
    // ==========================
    private static FirmwareUpdater instance;

    /**
     * The Handler field is built with the no-arg constructor during this first call, so it binds
     * to the looper of the calling thread.
     */
    public static FirmwareUpdater getInstance() {
        if (instance == null) {
            instance = new FirmwareUpdater();
        }
        return instance;
    }

    // ==========================
    // 常量与状态
    // ==========================
    private int maxProgress = 300; // 更新总时长（秒）
    /**
     * Both pollTask and tickCountdown reschedule themselves only while 0 < countdown <=
     * maxProgress; showProgressDialog and action 2 reset it to maxProgress.
     */
    private int countdown = 300; // 剩余时间（秒）
    /**
     * Cleared by showCancelDialog, startProgressAnimation and checkUpdateStatus status "2"; while
     * false, each pollTask run removes the pending task posts and what=0 messages.
     */
    private boolean isPolling = true; // 是否轮询状态
    /**
     * Advanced both by tickCountdown and by progressTask, which ends the update once progress
     * reaches maxProgress.
     */
    private int progress; // 当前进度
    private String latestVersion; // 最新版本号
    private String currentVersion; // 当前版本号
    private String deviceId;
    private Handler handler = new Handler();
    private DeviceUpdateDialog progressDialog; // 进度对话框
    private UpdateListener listener;
    private String updateStatus;  // 更新状态
    private DeviceType device; // 设备类型
    private Activity activity;
    /**
     * Nothing resets this, so the completion toast shows at most once for the life of the
     * singleton.
     */
    private boolean timeoutShown;
    private String updateMode;

    // 轮询得到的更新状态
    private String cachedStatus = "0";
    /**
     * Held in a field so the same reference can be posted and later removed.
     */
    Runnable countdownTask = () -> tickCountdown(); // 倒计时任务


    // ==========================
    // 接口定义
    // ==========================

    /**
     * 升级状态监听器
     */
    public interface UpdateListener {
        /**
         * 版本加载完成
         *
         * @param version 固件版本
         */
        void onVersionLoaded(String version);

        /**
         * 存在可升级固件时回调
         *
         * @param isUpdate true 可升级  false 已是最新版本
         */
        void onUpdateAvailable(boolean isUpdate);

        /**
         * 更新操作回调
         */
        void onUpdateFinished();
    }


    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // With maxProgress 300, the status check runs when countdown reaches 295, 290, 285 and
            // so on, once every five ticks.
            countdown--;
            // 每5秒查询一次更新状态
            if (countdown % 5 == 0 && !cachedStatus.equals("3")) {
                checkUpdateStatus();
            }
            // 停止轮询时移除任务
            if (!isPolling) {
                handler.removeCallbacks(countdownTask);
                handler.removeCallbacks(pollTask);
                handler.removeMessages(0);
            }
            //更新超时
            if (countdown > 0 && countdown <= maxProgress) {
                handler.postDelayed(pollTask, 1000);
            } else if (DeviceType.isI9MAX(device)) {
                // I9MAX 设备通知可更新并回传版本
                listener.onUpdateAvailable(true);
                if (!StringChecks.isEmptyOrNullString(currentVersion)) {
                    // Keeps only the text after the last underscore, e.g. "fw_1.2.3" becomes
                    // "1.2.3"; with no underscore, lastIndexOf gives -1 and the whole string is
                    // kept.
                    listener.onVersionLoaded(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));
                }
            } else {
                showCancelDialog();
            }
            // 若状态为 3，重新查询版本
            if (cachedStatus.equals("3")) {
                // While cachedStatus stays "3", this re-query and the listener calls repeat on
                // every tick that runs.
                queryVersion(true);
                if (listener != null) {
                    listener.onUpdateAvailable(true);
                    listener.onVersionLoaded(latestVersion);
                }
            }
        }
    };

    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // One step every 10 ms, so going from 0 to 300 takes about 3 seconds, starting from
            // wherever the countdown left progress.
            progress++;
            progressDialog.updateProgress(progress, maxProgress);
            if (progress < maxProgress) {
                handler.postDelayed(progressTask, 10);
            } else {
                handler.removeCallbacks(progressTask);
                if (listener != null) listener.onUpdateFinished();
                progressDialog.dismiss();
                if (!timeoutShown) {
                    ToastUtils.show(ProjectContext.instance.getString(R.string.DeviceDetailActivity_toast_21));
                    timeoutShown = true; // 设置为已经展示过
                }
            }
        }
    };

    /**
     * 查询设备当前版本和更新状态
     *
     * @param isNeedDown 状态为 2 时是否开始进度条动画
     */
    private void queryVersion(boolean isNeedDown) {
        ApiClient.getInstance().queryDeviceCalls("DeviceVersion", deviceId, netEntity ->
                ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                    if (countdown > maxProgress) return;
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        String currentVersion1 = MapUtils.getString(netEntity.getResultMap(), "current_version");
                        if (!StringChecks.isEmptyOrNullString(currentVersion1)) {
                            // Keeps the previously known version when the response has no
                            // current_version.
                            this.currentVersion = currentVersion1;
                        }
                        updateStatus = MapUtils.getString(netEntity.getResultMap(), "update_status");
                        //2 设备有版本
                        if ("2".equals(updateStatus)) {
                            if (listener != null) {
                                listener.onUpdateAvailable(true);
                                if (!StringChecks.isEmptyOrNullString(currentVersion)) {
                                    listener.onVersionLoaded(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));
                                }
                            }
                            // 若状态为 2，开始进度条动画
                            if (isNeedDown) startProgressAnimation();
                        } else {
                            // 设备无新版本
                            if (listener != null) listener.onUpdateAvailable(false);
                        }
                    } else if (resultCode == ApiResult.ResultCode.FAIL) {
                        ToastUtils.show(resultCode.getMessage());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }));
    }


    /**
     * 显示取消升级对话
     */
    private void showCancelDialog() {
        // Stops both timers before the dialog opens, so nothing keeps ticking behind it.
        handler.removeMessages(0); // 清除消息
        handler.removeCallbacks(countdownTask);
        handler.removeCallbacks(pollTask);
        progressDialog.dismiss();
        isPolling = false;
        DialogHelper.getInstance().showConfirmMessage(activity, ProjectContext.instance.getString(R.string.DeviceDetailActivity_toast_20),
                ProjectContext.instance.getString(R.string.cancel), ProjectContext.instance.getString(R.string.retry), false, confirmButton -> {
                    // Cancel closes the activity in mode "1" and otherwise reports finished; Retry
                    // reopens the dialog with a fresh countdown, and the timers start again only
                    // after the dialog sends action 2.
                    if (DialogHelper.ButtonType.LEFT == confirmButton) {
                        DialogHelper.getInstance().dismissDialog();
                        if ("1".equals(updateMode)) {
                            activity.finish();
                        } else {
                            if (listener != null) listener.onUpdateFinished();
                        }
                    } else {
                        showProgressDialog();
                    }
                });
    }

    /**
     * 查询固件更新状态
     */
    private void checkUpdateStatus() {
        ApiClient.getInstance().queryDeviceScene("UpdateStatus", deviceId, netEntity ->
                ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        cachedStatus = MapUtils.getString(netEntity.getResultMap(), "update_status");
                        // Here "2" leads to the cancel/retry dialog and "3" re-queries the version
                        // with the progress animation allowed; any other value is only cached.
                        switch (cachedStatus) {
                            case "2":
                                showCancelDialog();
                                isPolling = false;
                                break;
                            case "3":
                                queryVersion(true);
                                if (listener != null) {
                                    listener.onUpdateAvailable(true);
                                    listener.onVersionLoaded(latestVersion);
                                }
                                break;
                        }
                    }
                }));
    }

    /**
     * 开始进度条动画
     */
    private void startProgressAnimation() {
        // Stops the countdown and polling so that progressTask alone moves the bar, and clears the
        // deviceId + "UPDATA" preference that a dismissal in startUpdate sets to "0".
        handler.removeMessages(0);
        handler.removeCallbacks(countdownTask);
        handler.removeCallbacks(pollTask);
        isPolling = false;
        ProjectContext.preferences.putString(deviceId + "UPDATA", "");
        // 启动进度条动画
        handler.post(progressTask);
    }

    /**
     * 请求设备开始更新
     */
    private void requestUpdate(String sign) {
        ApiClient.getInstance().requestFirmwareUpdate("updateDeviceVersion", deviceId, netEntity ->
                ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        ToastUtils.show(ProjectContext.instance.getString(R.string.DeviceDetailActivity_toast_19));
                        // On success the dialog switches to its progress view and both timers
                        // start at once; on failure the dialog is dismissed and its close button
                        // is shown.
                        progressDialog.showProgressPanel(); // 切换显示进度条
                        // 启动倒计时更新与查询定时器
                        handler.post(countdownTask);
                        handler.post(pollTask);
                    } else {
                        progressDialog.dismiss();
                        ToastUtils.show(resultCode.getMessage());
                        progressDialog.showCloseButton();
                    }
                }));
    }

    /**
     * 倒计时任务：每秒推进进度条
     */
    private void tickCountdown() {
        // Countdown itself is lowered only by pollTask, so this task stops rescheduling once
        // pollTask brings countdown to 0.
        progress++;
        progressDialog.updateProgress(progress, maxProgress);
        if (countdown > 0 && countdown <= maxProgress) {
            handler.postDelayed(countdownTask, 1000);
        }
    }

    /**
     * 显示进度对话
     */
    public void showProgressDialog() {
        // Does nothing until startUpdate has created the dialog.
        if (progressDialog == null) return;
        countdown = maxProgress;
        progress = 0;
        progressDialog.hideCloseButton();
        progressDialog.showOperationPanel();
        progressDialog.show();
    }


    /**
     * 开始更新流程
     *
     * @param firmwareVersion 最新版本名
     * @param updateMode      升级模式
     */
    public void startUpdate(Activity activity, String deviceId, DeviceType device, String sign, String firmwareVersion, String title, String updateMode, boolean isUpdateDialog, UpdateListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.latestVersion = firmwareVersion;
        this.deviceId = deviceId;
        this.device = device;
        this.updateMode = updateMode;
        // firmwareVersion must not be null; the dialog shows only the part after its last
        // underscore.
        progressDialog = new DeviceUpdateDialog(activity, firmwareVersion.substring(firmwareVersion.lastIndexOf("_") + 1, firmwareVersion.length()), title, maxProgress, isUpdateDialog);
        progressDialog.hideCloseButton();
        progressDialog.show();
        progressDialog.setListener(action -> {
            // Action 2 starts the upgrade: countdown, polling and progress are reset before the
            // request, and the listener hears onUpdateFinished right after the request is issued.
            if (action == 2) {
                countdown = maxProgress;
                isPolling = true;
                progress = 0;
                progressDialog.showProgressPanel();
                progressDialog.updateProgress(0, maxProgress);
                requestUpdate(sign);
                cachedStatus = "0";
                if (listener != null) listener.onUpdateFinished();
            } else {
                // Any other action closes the activity in mode "0"; otherwise it stores "0" under
                // deviceId + "UPDATA" and only closes the dialog.
                if ("0".equals(updateMode))
                    activity.finish();
                else {
                    ProjectContext.preferences.putString(deviceId + "UPDATA", "0");
                    progressDialog.dismiss();
                }
            }
        });
    }

}
