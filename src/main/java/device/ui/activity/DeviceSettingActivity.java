/*
 * Shows and edits the settings of one camera device passed in through intent extras: name, Wi-Fi
 * reconfiguration, time sync, firmware version and update, image flip, push notifications, live
 * streaming and live sharing, and deletion. initView wires the click listeners, initData reads the
 * extras and fills the views, and onClick routes each tap to a helper. Most helpers show a loading
 * dialog, call ApiClient, and update fields and views only inside the handleResult callback.
 * Fields such as cameraFlipped, jpushStatus, shareState, upStatus and liveClosed hold server state
 * between calls, and DeviceManager2 holds the device type, push status and live flag shared with
 * other screens. On leaving, finishWithResult hands the edited name, camera state and live-closed
 * flag back to the caller.
 */
package device.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.app.BaseContext;
import commonbase.bean.ShareInfo;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.manager.ShareManager;
import com.welnetra.common.util.DialogHelper.ButtonType;
import commonbase.utils.LiveHelper;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;
import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;
import com.welnetra.common.api.FirmwareUpdater;
import commonbase.widget.NavBarType;

public class DeviceSettingActivity extends BaseActivity {

    /**
     * Read from the DEVICE_TYPE extra and copied into DeviceManager2; IPC hides the Wi-Fi reset
     * and alert rows, and the value is passed to the firmware updater.
     */
    private DeviceType deviceType;
    /**
     * Key for every server call on this screen; initData calls finish() when the DEVICE_UUID extra
     * is empty.
     */
    private String deviceUuid;
    private String deviceName;
    /**
     * Reused for each screen launched from onClick; only the most recent intent is held.
     */
    private Intent intent;
    /**
     * Full version string from the server; the label shows only the part after the last
     * underscore, e.g. "cam_1.2.3" shows as "1.2.3".
     */
    private String versionInfo;
    /**
     * update_status from the server, compared against "2" by loadVersionInfo and checkUpdate.
     */
    private String upStatus;
    /**
     * Empty until loadVersionInfo succeeds; checkUpdate refuses to go on while it is empty.
     */
    private String latestVersion;
    private String versionComment;
    /**
     * Push switch state as a string: "1" means on, any other value means off. setJpushStatus keeps
     * it equal to the copy in DeviceManager2.
     */
    private String jpushStatus;
    /**
     * From the isOffLine extra, default false; when set, it blocks live toggling and forces the
     * share label to its no-share text.
     */
    private boolean offline;
    private boolean cameraFlipped = false;// true表示180度翻转
    /**
     * Kept in step with cameraFlipped and returned to the caller as DEVICE_CAMERA_STATE.
     */
    private String cameraState;           // 摄像头画面状态(1:正常,3:画面翻转)
    public static final String TAG = "device.ui.activity.DeviceSettingActivity";
    /**
     * Push switch image; its on/off state is shown only by swapping the background drawable.
     */
    private ImageView inForm_IV;
    /**
     * True only after the server reports share_status "1" while online; tapping the share count
     * cancels sharing only when it is true.
     */
    private boolean shareState = false;
    /**
     * Set once a rename returns a result; only then does finishWithResult put DEVICE_NAME.
     */
    private boolean nameChang = false;
    /**
     * Spins the time-sync icon while a sync request runs; a new animator is created on each sync.
     */
    private ObjectAnimator timeSyncAnimator;
    private ToggleButton tBtnLive;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_older_device_setting;
    }

    @Override
    protected void initView() {
        // Only the first left action leaves, and it goes through finishWithResult so the caller
        // gets the same result as with the back key.
        CommonNavBar navBar = viewHolder.getView(R.id.CommonNavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.DeviceListActivity_text_01));
        navBar.setOnNavBarClick(action -> {
            if (action == NavBarPosition.LEFT_FIRST)
                finishWithResult();
        });

        // Every registered view routes its tap to onClick, which dispatches by view id.
        viewHolder.setOnClickListener(R.id.iconText_cameraName, this);
        viewHolder.setOnClickListener(R.id.iconText_reset_wifi, this);
        viewHolder.setOnClickListener(R.id.DeviceSetting_TimeSync_Lay, this);
        viewHolder.setOnClickListener(R.id.setting_camera_version, this);
        viewHolder.setOnClickListener(R.id.DeviceSetting_DelectBtn, this);
        viewHolder.setOnClickListener(R.id.iconText_cameraVideoFrame, this);
        viewHolder.setOnClickListener(R.id.DeviceSetting_DeviceInfo, this);
        viewHolder.setOnClickListener(R.id.share, this);
        viewHolder.setOnClickListener(R.id.shareNum, this);
        //消息推送
        inForm_IV = viewHolder.getView(R.id.tbtn_inform);
        viewHolder.setOnClickListener(R.id.tbtn_inform, this);

        // The live toggle also goes to onClick, where its automatic checked change is undone.
        tBtnLive = findViewById(R.id.tbtn_live);
        tBtnLive.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        deviceType = (DeviceType) getIntent().getSerializableExtra("DEVICE_TYPE");
        // Stored in DeviceManager2 before anything else, so other code reading the shared manager
        // sees this device's type.
        DeviceManager2.getInstance().setDeviceType(deviceType);

        deviceUuid = getIntent().getStringExtra("DEVICE_UUID");
        if (TextUtils.isEmpty(deviceUuid)) finish();
        deviceName = getIntent().getStringExtra("DEVICE_NAME");
        cameraState = getIntent().getStringExtra("DEVICE_CAMERA_STATE");
        // Any camera state other than "1" counts as flipped, so "3" and any unknown value both
        // show the flipped text.
        cameraFlipped = !cameraState.equals("1");
        refreshCameraState();

        offline = getIntent().getBooleanExtra("isOffLine", false);
        jpushStatus = DeviceManager2.getInstance().getJpushStatus();


        // An empty name extra falls back to the default camera label.
        viewHolder.setText(R.id.deviceName, TextUtils.isEmpty(deviceName)?
                getString(R.string.DeviceDetailActivity_text_camera) : deviceName);
        boolean isNotIpc = deviceType != DeviceType.IPC;
        viewHolder.setVisible(R.id.iconText_reset_wifi, isNotIpc);
        viewHolder.setVisible(R.id.alertLayout, isNotIpc);
        viewHolder.setVisible(R.id.alertTvLayout, isNotIpc);


        // The initial push switch image comes from jpushStatus, which is read from DeviceManager2
        // rather than from the server.
        inForm_IV.setBackground("1".equals(jpushStatus) ?
                resources.getDrawable(R.drawable.switch_btn_s) :
                resources.getDrawable(R.drawable.switch_btn_n));

        // The live toggle starts from the shared live flag, not from a server query.
        tBtnLive.setChecked(DeviceManager2.getInstance().isLiveOn());
        // Loads asynchronously; checkUpdate depends on this call having completed.
        loadVersionInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iconText_cameraName) { // 修改名称
            // Request code 200 is matched in onActivityResult to pick up the new name.
            intent = new Intent(this, DeviceUpdaeNameActivity.class);
            intent.putExtra("DEVICE_UUID", deviceUuid);
            startActivityForResult(intent, 200);
        } else
        if (id == R.id.iconText_reset_wifi) { // 重新配置WIFI
            intent = new Intent(this, WirelessDeviceAddFirst.class);
            // No extras are put on this intent; the device id and reset flag go through
            // DeviceManager2, so they are set before startActivity.
            DeviceManager2.getInstance().setDeviceId(deviceUuid);
            DeviceManager2.getInstance().setResetWifi(true);
            startActivity(intent);
         } else
        if (id == R.id.DeviceSetting_TimeSync_Lay) { // 时间同步
            syncTime();
        } else
        if (id == R.id.setting_camera_version) { // 固件版本号，可升级
            checkUpdate();
        } else
        if (id == R.id.DeviceSetting_DelectBtn) { // 删除摄像机
            deleteDevice();
        } else
        if (id == R.id.tbtn_inform) { // 消息推送
            toggleInform();
        } else
        if (id == R.id.tbtn_live) { // 视频直播
            // A ToggleButton flips its own checked state before onClick runs, so isChecked() here
            // is the state the user asked for: checked means start live, unchecked means stop it.
            if (!offline){
                if (tBtnLive.isChecked()) {
                    showLiveTypeDialog();
                } else {

                    ItemViewHolder loginBuilder = ItemViewHolder.create(this, R.layout.dialog_message_del_device);
                    loginBuilder.setText(R.id.MessageDialog_Title, getString(R.string.close_to_live));
                    loginBuilder.setText(R.id.MessageDialog_Content, getString(R.string.other_users_will_not_be_able_to_watch_the_live_video_again_close));
                    loginBuilder.setOnClickListener(R.id.MessageDialog_LeftBtn, view -> DialogHelper.getInstance().dismiss());
                    CheckBox checkBox = loginBuilder.getView(R.id.MessageDialog_CheckBox);
                    // The checkbox is display only; closeLive never reads its state.
                    checkBox.setClickable(false);
                    checkBox.setText("同步取消分享");
                    // The right button ends the stream; the left button only dismisses the dialog.
                    loginBuilder.setOnClickListener(R.id.MessageDialog_RightBtn, view -> closeLive(deviceUuid));
                    Dialog dialog = DialogHelper.getInstance().createDialog(this, loginBuilder.getItemView());
                    dialog.show();
                }
                // Undoes the automatic toggle so the button keeps its old state until the server
                // confirms: closeLive sets it false on success, and onNetEntity sets it true when
                // a start_device_Live entity arrives.
                tBtnLive.setChecked(!tBtnLive.isChecked());
            } else {
                // When offline, the tap is reverted as well and a toast explains why.
                tBtnLive.setChecked(!tBtnLive.isChecked());
                showToast(getString(R.string.DeviceDetailActivity_toast_04));
            }
        } else
        if (id == R.id.iconText_cameraVideoFrame) { // 摄像头画面
            showCameraStateDialog();
        } else
        if (id == R.id.DeviceSetting_DeviceInfo) {  // 设备信息
            intent = new Intent(this, DeviceInfoActivity.class);
            intent.putExtra("DEVICE_UUID", deviceUuid);
            startActivity(intent);
        } else
        if (id == R.id.shareNum) { // 取消分享
            // Tapping the share count cancels sharing only while a share is active; otherwise the
            // tap does nothing.
            if (shareState) {
                cancelShare(deviceUuid);
            }
        } else
        if (id == R.id.iconText_share) { // 分享列表
            intent = new Intent(this, WechatShareListActivity.class);
            intent.putExtra("intent_string", deviceUuid);
            startActivity(intent);
        }else if (id == R.id.share) {// 微信分享
            // Sharing goes on only when the user is logged in.
            if (AccountManager.getInstance().checkLogin(this)) {
                {
                    // Share data comes from a DeviceDetailActivity still on the activity stack; if
                    // there is none, or it has no device info, a failure toast is shown instead.
                    DeviceDetailActivity activity = ActivityStack.getInstance().getActivity(DeviceDetailActivity.class);
                    if (activity != null && activity.getDeviceInfo() != null) {
                        ShareInfo info = activity.getDeviceInfo();
                        ShareManager.getInstance().share(this, true,deviceUuid, info.getShare_name(), info.getShare_explain(), info.getShare_image(), info.getShare_url());
                    } else {
                        ToastUtils.show(BaseContext.instance.getString(R.string.Start_sharing_failure));
                    }
                }
            }
        }
    }

    /**
     * Share status is refreshed each time the screen returns to the foreground, for example after
     * a live stream was started from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshShareStatus(deviceUuid);
    }

    /**
     * 获取直播分享状态
     */
    public void refreshShareStatus(String uuid) {
        DialogHelper.getInstance().showLoading(this);
        // handleResult turns the response into a ResultCode; the loading dialog is dismissed first
        // in every outcome.
        ApiClient.getInstance().getLiveShareStatus("deviceLiveSwitch", uuid, entity -> ApiClient.getInstance().handleResult(entity, state -> {
            DialogHelper.getInstance().dismiss();
            if (state == ResultCode.SUCCESS) {
                // While offline, the label shows the no-share text whatever share_status says.
                if (offline) {
                    viewHolder.setTextColorRes(R.id.shareNum, R.color.color_08);
                    viewHolder.setText(R.id.shareNum, "暂无分享");
                    shareState = false;
                } else if("1".equals(MapUtils.getString(entity.getResultMap(), "share_status"))) {
                    viewHolder.setTextColor(R.id.shareNum, Color.parseColor("#007aff"));
                    // The label shows room_num followed by a viewer suffix, e.g. room_num "5"
                    // gives "5人观看".
                    viewHolder.setText(R.id.shareNum, MapUtils.getString(entity.getResultMap(), "room_num") + "人观看");
                    shareState = true;
                } else {
                    viewHolder.setTextColorRes(R.id.shareNum, R.color.color_08);
                    viewHolder.setText(R.id.shareNum, "暂无分享");
                    shareState = false;
                }
            } else {
                // On failure, shareState and the label keep their previous values.
                ToastUtils.show(state.getMessage());
            }
        }));
    }

    /**
     * 取消分享
     */
    public void cancelShare(String uuid) {
        String dialogTitle = getString(R.string.CancelDialog_Title);
        String dialogCancel = getString(R.string.tips_cancel);
        String dialogConfirm = getString(R.string.DeviceSettingActivity_stop_share);
        String dialogContent = getString(R.string.CancelDialog_Content);
        // Nothing is sent unless the user presses the right (stop sharing) button.
        DialogHelper.getInstance().showConfirmDialog(this, dialogTitle, dialogContent, dialogCancel, dialogConfirm, false, button -> {
            if (button == ButtonType.RIGHT) {
                DialogHelper.getInstance().showLoading(this);
                String TAG = "device.ui.activity.DeviceSettingActivity.cancel_share";
                // Sends share status "0"; on success the response entity is re-sent through
                // BaseContext.sendNetEntity, the same channel that delivers entities to
                // onNetEntity.
                ApiClient.getInstance().setShareStatus(TAG, uuid, "0", entity -> ApiClient.getInstance().handleResult(entity, state -> {
                    DialogHelper.getInstance().dismiss();
                    if (state == ResultCode.SUCCESS) {
                        ToastUtils.show("取消分享成功");
                        shareState = false;
                        viewHolder.setText(R.id.shareNum, "暂无分享");
                        viewHolder.setTextColorRes(R.id.shareNum, R.color.color_08);
                        BaseContext.instance.sendNetEntity(entity);
                    } else {
                        ToastUtils.show(state.getMessage());
                    }
                }));
            }
        });
    }

    /**
     * The radio buttons are preselected from cameraFlipped. Choosing the option that is already
     * active only closes the dialog; otherwise the server gets 1 for normal or 3 for flipped, and
     * cameraState, cameraFlipped and the label change only on success.
     */
    private void showCameraStateDialog() {
        ItemViewHolder builder = ItemViewHolder.create(this, R.layout.dialog_camera_state);
        builder.setChecked(R.id.RB_CameraState_Up, !cameraFlipped);
        builder.setChecked(R.id.RB_CameraState_Down, cameraFlipped);
        Dialog dialog = DialogHelper.getInstance().createDialog(this, builder.getItemView());
        builder.setOnClickListener(R.id.RB_CameraState_Up, v -> {
            dialog.cancel();
            if (cameraFlipped == false) return;

            DialogHelper.getInstance().showLoading(this);

            // Flip value 1 matches the cameraState string "1" stored on success.
            ApiClient.getInstance().setCameraFlip("CameraFlip", deviceUuid, 1, entity -> ApiClient.getInstance().handleResult(entity, resultCode -> {
                DialogHelper.getInstance().dismiss();
                if (resultCode == ResultCode.SUCCESS) {
                    cameraState = "1";
                    cameraFlipped = false;
                    refreshCameraState();
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            }));
        });
        builder.setOnClickListener(R.id.RB_CameraState_Down, v -> {
            dialog.cancel();
            if (cameraFlipped == true) return;

            DialogHelper.getInstance().showLoading(this);

            // Flip value 3 matches the cameraState string "3" stored on success.
            ApiClient.getInstance().setCameraFlip("CameraFlip", deviceUuid, 3, entity -> ApiClient.getInstance().handleResult(entity, resultCode -> {
                DialogHelper.getInstance().dismiss();
                if (resultCode == ResultCode.SUCCESS) {
                    cameraState = "3";
                    cameraFlipped = true;
                    refreshCameraState();
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            }));
        });
        builder.setOnClickListener(R.id.Close, v -> dialog.cancel());
        dialog.show();
    }


    /**
     * The selected state follows cameraFlipped, so the layout can style the flipped case
     * differently.
     */
    private void refreshCameraState() {
        viewHolder.setTextRes(R.id.CameraVideoFrameState,
                cameraFlipped ? R.string.DeviceSettingActivity_cameraVideoFrame_state2: R.string.DeviceSettingActivity_cameraVideoFrame_state1);

        viewHolder.setSelected(R.id.CameraVideoFrameState, cameraFlipped);
    }

    /**
     * 弹窗选项-视频直播
     */
    private void showLiveTypeDialog() {
        // List index 0 opens LiveRules with "intent_string" set to "0" and the uuid as macId;
        // index 1 starts live directly through LiveHelper. Any other index does nothing.
        DialogHelper.getInstance().showListDialog(this,
                resources.getStringArray(R.array.VideoLiveType),
                (ValueCallback<Integer>) v -> {
                    if (v == 0) {
                        Intent intent = new Intent(this, com.lanmenex.android.ui.activity.LiveRules.class);
                        intent.putExtra("intent_string", "0");
                        intent.putExtra("macId", deviceUuid);
                        startActivity(intent);
                    } else if (v == 1) {
                        LiveHelper.startLive(false, deviceUuid, this);
                    }
                });
    }

    /**
     * 关闭直播
     */
    private void closeLive(String liveID) {
        // On success, every copy of the live state is turned off together: the toggle, liveClosed,
        // the DeviceManager2 flag, shareState and the share label.
        DialogHelper.getInstance().showLoading(this);
        ApiClient.getInstance().endLiveStream("deviceLiveSwitch", liveID, entity -> ApiClient.getInstance().handleResult(entity, state -> {
                    DialogHelper.getInstance().dismiss();
                    if (state == ResultCode.SUCCESS) {
                        showToast("关闭直播成功");
                        tBtnLive.setChecked(false);
                        // Reported to the caller as the "type" extra when the screen finishes.
                        liveClosed = true;
                        DeviceManager2.getInstance().setLiveOn(false);
                        shareState = false;
                        viewHolder.setText(R.id.shareNum,"暂无分享");
                        viewHolder.setTextColorRes(R.id.shareNum,R.color.color_08);

                        //修改正在分享赋值
                        DeviceDetailActivity activity = ActivityStack.getInstance().getActivity(DeviceDetailActivity.class);
                        if(activity != null && activity.getDeviceInfo() != null) {
                            ShareInfo shareInfo = activity.getDeviceInfo();
                            shareInfo.setShare_url(MapUtils.getString(entity.getResultMap(), "share_url"));
                        }
                    } else {
                        ToastUtils.show(state.getMessage());
                    }
                }
        ));
    }

    //消息推送开关
    private void toggleInform() {
        // Turning push on is sent at once; turning it off first asks for confirmation.
        if (!"1".equals(jpushStatus)) {
            setJpushStatus(1);
        } else {
            DialogHelper.getInstance().showConfirmDialog(
                    this,
                    getString(R.string.DeviceListActivity_text_02),
                    getString(R.string.DeviceListActivity_text_03),
                    getString(R.string.tips_cancel),
                    getString(R.string.DeviceSettingActivity_push_off), false,
                    button -> {
                        if (button == ButtonType.RIGHT)
                            setJpushStatus(0);
                    });
        }
    }

    /**
     * 保存推送开关状态信息
     *
     * @param status 1:打开;0:关闭
     */
    public void setJpushStatus(int status) {
        // Fields and the image change only on SUCCESS; on failure the loading dialog closes and
        // nothing else happens.
        showLoading();
        ApiClient.getInstance().setJpushStatus("setJpushStatus", status + "", deviceUuid, re -> ApiClient.getInstance().handleResult(re, code -> {
                    dismissLoading();
                    if (code == ResultCode.SUCCESS) {
                        // Written as "1" or "0" to both the shared manager and the field, so the
                        // "1" comparison in toggleInform stays correct.
                        DeviceManager2.getInstance().setJpushStatus(status + "");
                        jpushStatus = status + "";
                        if (status == 1) {
                            inForm_IV.setBackground(getResources().getDrawable(R.drawable.switch_btn_s));
                        } else {
                            inForm_IV.setBackground(getResources().getDrawable(R.drawable.switch_btn_n));
                        }
                    }
                }
        ));
    }

    /**
     * 获取版本信息
     */
    private void loadVersionInfo() {
        String type = "5";
        ApiClient.getInstance().queryDeviceCalls(TAG, deviceUuid, entity -> ApiClient.getInstance().handleResult(entity, state -> {
            // The callback can arrive after the user has left, so it returns without touching any
            // views.
            if (isFinishing()) return;
            if (state == ResultCode.SUCCESS) {
                versionInfo = MapUtils.getString(entity.getResultMap(), "current_version");
                latestVersion = MapUtils.getString(entity.getResultMap(), "latest_version");
                versionComment = MapUtils.getString(entity.getResultMap(), "update_description");
                upStatus = MapUtils.getString(entity.getResultMap(), "update_status");
                // If the string has no underscore, lastIndexOf returns -1 and the whole string is
                // shown.
                viewHolder.setText(R.id.tv_camera_version,
                        versionInfo.substring(versionInfo.lastIndexOf("_") + 1, versionInfo.length()));

                // Only update_status "2" (the camera runs the latest) hides the update flag; any
                // other value, including a missing one, shows it.
                if ("2".equals(upStatus)) {
                    viewHolder.setVisible(R.id.tv_device_update_flag, false);
                } else {
                    viewHolder.setVisible(R.id.tv_device_update_flag, true);
                    viewHolder.setText(R.id.tv_camera_version,
                            versionInfo.substring(versionInfo.lastIndexOf("_") + 1, versionInfo.length()));
                }
            } else {
                showToast(state.getMessage());
            }
        }));
    }

    /**
     * 时间同步
     */
    private void syncTime() {
        // The animation starts before the request and stops in the callback whatever the result;
        // the toast shows the response's "info" field.
        startRotateAnimation();

        ApiClient.getInstance().syncTime(TAG, deviceUuid, entity -> ApiClient.getInstance().handleResult(entity, state -> {
                    stopRotateAnimation();
                    ToastUtils.show(MapUtils.getString(entity.getResultMap(), "info"));
                }
        ));
    }

    /**
     * 开始旋转
     */
    private void startRotateAnimation() {
        // Rotates the icon from 0 to 360 degrees once per second at constant speed, restarting
        // each turn until cancelled.
        timeSyncAnimator = ObjectAnimator.ofFloat(viewHolder.getView(R.id.DeviceSetting_TimeSync_IV), "rotation", 0f, 360f);

        timeSyncAnimator.setDuration(1000);
        timeSyncAnimator.setRepeatCount(Integer.MAX_VALUE);
        timeSyncAnimator.setRepeatMode(ValueAnimator.RESTART);
        timeSyncAnimator.setInterpolator(new LinearInterpolator());
        timeSyncAnimator.start();
    }

    /**
     * 停止旋转
     */
    private void stopRotateAnimation() {
        // The null check covers a stop that runs before any sync has started.
        if (timeSyncAnimator != null && timeSyncAnimator.isRunning())
            timeSyncAnimator.cancel();
    }


    /**
     * 检查设备，获取新版本号
     */
    private void checkUpdate() {
        if (TextUtils.isEmpty(latestVersion)) {
            showToast("版本信息未获取");
            return;
        }
        // Only update_status "2" stops here; any other value goes on to the update dialog.
        if ("2".equals(upStatus)) {
            showToast("当前已是最新版本");
            return;
        }

        // Current and latest versions and the description come from loadVersionInfo; the listener
        // updates the version label and the update flag, and onUpdateFinished does nothing.
        FirmwareUpdater.getInstance().startUpdate(this, deviceUuid, deviceType, versionInfo, latestVersion, versionComment, "0", true,
                new FirmwareUpdater.UpdateListener() {
                    @Override
                    public void onVersionLoaded(String ver) {
                        viewHolder.setText(R.id.tv_camera_version, ver);
                    }

                    @Override
                    public void onUpdateAvailable(boolean hasNewVer) {
                        viewHolder.setVisible(R.id.tv_device_update_flag, hasNewVer);
                    }

                    @Override
                    public void onUpdateFinished() {
                    }
                });
    }

    /**
     * 删除设备
     */
    private void deleteDevice() {
        // A running live stream blocks deletion; only a tip dialog is shown.
        if (DeviceManager2.getInstance().isLiveOn()){
            DialogHelper.getInstance().showTipDialog(this, getString(R.string.DeviceSettingActivity_dialog_text),"取消", false, v -> {});
        } else {

            ItemViewHolder loginBuilder = ItemViewHolder.create(this, R.layout.dialog_message_del_device);
            loginBuilder.setText(R.id.MessageDialog_Title, getString(R.string.DeviceListActivity_text_04));
            loginBuilder.setText(R.id.MessageDialog_Content, Html.fromHtml(getString(R.string.DeviceListActivity_text_07)));
            loginBuilder.setOnClickListener(R.id.MessageDialog_LeftBtn, view -> DialogHelper.getInstance().dismiss());

            CheckBox checkBox = loginBuilder.getView(R.id.MessageDialog_CheckBox);
            checkBox.setText(getString(R.string.DeviceListActivity_text_08));
            loginBuilder.setOnClickListener(R.id.MessageDialog_RightBtn, v -> {
                showLoading();
                // The checkbox state is passed as the third argument of clearDeviceData.
                ApiClient.getInstance().clearDeviceData("delDevice", deviceUuid, checkBox.isChecked(), entity -> ApiClient.getInstance().handleResult(entity, state -> {
                    dismissLoading();
                    if (state == ResultCode.SUCCESS) {
                        // On success, every screen except MainActivity and DeviceListActivity is
                        // finished, and an entity with task id "dele_device" is broadcast; the
                        // toast shows the state message in both outcomes.
                        ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class, DeviceListActivity.class);
                        NetEntity libEntity = new NetEntity();
                        libEntity.setTaskId("dele_device");
                        BaseContext.instance.sendNetEntity(libEntity);
                    }
                    showToast(state.getMessage());
                }));
            });
            Dialog dialog = DialogHelper.getInstance().createDialog(this, loginBuilder.getItemView());
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rename request code 200 is handled; an empty returned name falls back to the
        // default camera label.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            if (data != null) {
                deviceName = TextUtils.isEmpty(data.getStringExtra("DEVICE_NAME")) ?
                        getString(R.string.DeviceDetailActivity_text_camera) : data.getStringExtra("DEVICE_NAME");
                viewHolder.setText(R.id.deviceName, deviceName);
                nameChang = true;
            }
        }
    }

    @Override
    public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);
        // The start_device_Live entity is the only path that turns the live toggle on.
        if("start_device_Live".equals(entity.getTaskId())) {
            DeviceManager2.getInstance().setLiveOn(true);
            tBtnLive.setChecked(DeviceManager2.getInstance().isLiveOn());
        }
    }

    /**
     * Set only by a successful closeLive.
     */
    private boolean liveClosed = false;
    @Override
    public void onBackPressed() {
        // The back key goes through finishWithResult, so the caller always gets a result.
        finishWithResult();
    }
    //返回
    public void finishWithResult() {
        // The launch intent is reused as the result, so its original extras go back too, with
        // DEVICE_NAME only after a rename, "type" true only after closing live, and
        // DEVICE_CAMERA_STATE always.
        Intent mIntent = getIntent();
        if (nameChang) {
            if (!TextUtils.isEmpty(deviceName))
                mIntent.putExtra("DEVICE_NAME", deviceName);
        }
        if (liveClosed) mIntent.putExtra("type",true);
        mIntent.putExtra("DEVICE_CAMERA_STATE",cameraState);
        this.setResult(RESULT_OK, mIntent);
        finish();
    }
}
