/*
 * Shows a device's information page and its rename, firmware upgrade and delete actions.
 * readIntentExtras reads the CameraBean, the optional sensor id and the station flag, shows or
 * hides rows by device type, fills in the name, and requests version info unless the camera state
 * is "0". onResume asks the device for status fields, and refreshDeviceInfo writes them into the
 * rows. Tapping the name opens the rename page with request code 18, and the new name is returned
 * to the caller on back. The version row starts a firmware update using the values stored by
 * loadVersionInfo. The delete button picks a dialog by device type, and the dialog routes to
 * unbindGatewayDevice, deleteCamera or deleteStationCamera; on success these post a "camera_del"
 * event and finish.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.FirmwareUpdater;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.db.DevicePwdDao;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.Arrays;

/**
 * Camera information page.
 */
public class CameraInfoActivity extends BaseActivity {

    /**
     * Passed as the request tag on every ApiClient call made from this page.
     */
    public static final String TAG = CameraInfoActivity.class.getName();
    /**
     * Device data.
     */
    private CameraBean device;
    private CommonNavBar navBar;
    /**
     * Name set on the rename page; returned as the result when leaving.
     */
    private String cameraName;
    /**
     * Filled by loadVersionInfo and read by checkFirmwareUpdate; an empty latestVersion means no
     * version info has arrived, and updateStatus "2" is treated as already up to date.
     */
    private String currentVersion, latestVersion, updateDescription, updateStatus;
    /** Sub-device (accessory) ID, used for unpairing gateway sub-devices. */
    private String sensorId;


    @Override
    protected void readIntentExtras() {

        // Every other method reads this bean; the same "intent_string" key carries it to the
        // rename page.
        device = (CameraBean) getIntent().getSerializableExtra("intent_string");
        sensorId = getIntent().getStringExtra("intent_sensor_id");

        // A station hides the type, Wi-Fi, IMEI, IP and MAC rows; the type branches below can then
        // change row visibility further.
        boolean isStation = getIntent().getBooleanExtra("IS_STATION", false);

        if (isStation) {
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceType, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceIMEI, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceMAC, false);
        }

        // Only the first matching branch applies; for example, B1 relabels the name row, hides the
        // Wi-Fi, IP and MAC rows, shows the signal row and hides the extra version row.
        if (DeviceType.B1 == device.getDeviceType()) {
            ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setLeftText(getString(R.string.DeviceInfoActivity_device_name));
            viewFinder.setViewVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_Signal, true);
            viewFinder.setViewVisible(R.id.ev_cat_eye_version, false);
        } else if (DeviceType.isI9MAX(device.getDeviceType()) || DeviceType.isI10MSeries(device.getDeviceType())) {
            ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setLeftText(getString(R.string.DeviceInfoActivity_device_name));
            viewFinder.setViewVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_Signal, true);
            // I9MAX and I10M series also show the extra version row and relabel the main version
            // row as the lock version.
            viewFinder.setViewVisible(R.id.ev_cat_eye_version, true);
            ((EntryView) viewFinder.getView(R.id.ev_device_version)).setLeftText(getString(R.string.about_lock_version));
        } else if (DeviceType.isI9PSeries(device.getDeviceType())) {
            viewFinder.setViewVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_Signal, false);
        } else if (DeviceType.OD == device.getDeviceType()) {
            viewFinder.setViewVisible(R.id.DeviceInfo_MCU, true);
        } else if (DeviceType.GW5 == device.getDeviceType()) {
            viewFinder.setViewVisible(R.id.DeviceInfo_CurrentWIFI, false);
        } else if (DeviceType.isGateway(device.getDeviceType()) && DeviceType.isGatewayCildDevice(device.getChildDeviceType())) {
            // Gateway sub-devices lose the Wi-Fi, IP, MAC and signal rows, and the version row
            // loses its right-hand drawables.
            viewFinder.setViewVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setViewVisible(R.id.DeviceInfo_Signal, false);
            ((EntryView) viewFinder.getView(R.id.ev_device_version)).clearRightDrawables();
        } else if (DeviceType.G6.equals(device.getDeviceType()) || DeviceType.G7.equals(device.getDeviceType())) {
            viewFinder.setViewVisible(R.id.DeviceInfo_CurrentWIFI, false);
        }

        // Shared devices get no click listener on the name row, so they cannot be renamed from
        // here.
        if (device != null && !device.getIsShare()) {

            viewFinder.setClickListener(R.id.ev_camera_edit, this);
        }

        // When a child device type is set, its camera name is shown instead of the bean's own
        // name.
        if (device != null && null != device.getChildDeviceType()) {
            ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setRightText(device.getChildDeviceType().getCameraName());
        } else {
            ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setRightText(device.getCameraName());
        }
        String typeId = device.getTypeId();
        if (typeId != null && (typeId.equals("A2") || typeId.equals("S1") || typeId.equals("RA2") || typeId.equals("R2")
                || typeId.equals("R2") || typeId.equals("R2P") || typeId.equals("G3") || typeId.equals("Q1")
                || typeId.equals("Q1P"))) {
        }

        // With camera state "0" the page stops before loadVersionInfo, so latestVersion stays
        // empty and a tap on the version row only shows the "not available" toast.
        if ("0".equals(device.getCameraState())) {
            showToast(getString(R.string.DeviceInfoActivity_text_11));
            return;
        }
        loadVersionInfo();
    }

    @Override
    protected void initViews() {
        // The name row's listener is set in readIntentExtras, and only for devices that are not
        // shared.
        viewFinder.setClickListener(R.id.tv_delete_devices, this);
        viewFinder.setClickListener(R.id.ev_device_version, this);

        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_info_title));
        // When the rename page returned a name, back returns it as RESULT_OK under
        // "intent_string"; otherwise the page finishes without setting a result.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                if (!TextUtils.isEmpty(cameraName)) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_string", cameraName);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    /**
     * Refresh device info.
     *
     * @param entity network response
     */
    private void refreshDeviceInfo(NetEntity entity) {
        ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceType)).setRightText(
                DeviceType.isGatewayCildDevice(device.getChildDeviceType()) ? device.getChildDeviceType().getDeviceTAG() : MapUtils.getString(entity.getResultMap(), "device_model"));

        ((EntryView) viewFinder.getView(R.id.DeviceInfo_CurrentWIFI)).setRightText(MapUtils.getString(entity.getResultMap(), "wifi_name"));
        ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceIMEI)).setRightText(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId());
        ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceIP)).setRightText(MapUtils.getString(entity.getResultMap(), "ip_address"));
        ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceMAC)).setRightText(MapUtils.getString(entity.getResultMap(), "mac_address"));
        // The MCU row is only made visible for OD devices in readIntentExtras, so it is only
        // filled for them.
        if (DeviceType.OD == device.getDeviceType()) {
            ((EntryView) viewFinder.getView(R.id.DeviceInfo_MCU)).setRightText(MapUtils.getString(entity.getResultMap(), "mcu_version"));
        }
        // Strength maps to three labels: 15 or below gives strength_1, 16 to 45 gives strength_2,
        // and above 45 gives strength_3; for example, "30" gives strength_2.
        String wifiStrength = MapUtils.getString(entity.getResultMap(), "wifi_strength");
        if (!StringChecks.isEmptyOrNullString(wifiStrength)) {
            // Integer.valueOf throws NumberFormatException if the non-empty value is not a decimal
            // integer.
            int wifi = Integer.valueOf(wifiStrength);
            ((EntryView) viewFinder.getView(R.id.DeviceInfo_Signal)).setRightText(15 >= wifi ? getString(R.string.flow_use_trength_1)
                    : 45 >= wifi ? getString(R.string.flow_use_trength_2) : getString(R.string.flow_use_trength_3));
        }
        // Gateway sub-devices take their version from this status reply, while other devices get
        // the version row from loadVersionInfo.
        if (DeviceType.isGateway(device.getDeviceType()) && DeviceType.isGatewayCildDevice(device.getChildDeviceType())) {
            String currentVersion = MapUtils.getString(entity.getResultMap(), "current_version");
            ((EntryView) viewFinder.getView(R.id.ev_device_version)).setRightText(currentVersion);
        }

        // lock_version is only in the field list that loadDeviceInfo sends for I9MAX and I10M
        // series devices.
        String lockVersion = MapUtils.getString(entity.getResultMap(), "lock_version");
        ((EntryView) viewFinder.getView(R.id.ev_cat_eye_version)).setRightText(lockVersion);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_info;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Request code 18 is matched in onActivityResult to take back the new name.
        if (id == R.id.ev_camera_edit) {
            Intent intent = new Intent(this, DeviceUpdateNameActivity.class);
            intent.putExtra("intent_string", device);
            startActivityForResult(intent, 18);
        } else if (id == R.id.tv_delete_devices) {
            // The order of branches matters: S1 is checked first, then CH, smart, socket and
            // gateway sub-devices go to showDeleteConfirm, so only plain gateways reach
            // showDeleteGatewayDialog, and everything else gets showDeleteDialog.
            if (DeviceType.S1 == device.getDeviceType()) {
                showUnbindDialog();
            } else if (DeviceType.isCHSeries(device.getDeviceType()) || DeviceType.isSmart(device.getDeviceType()) || DeviceType.isSocketSeries(device.getDeviceType()) || DeviceType.isGatewayCildDevice(device.getChildDeviceType())) {
                showDeleteConfirm();
            } else if (DeviceType.isGateway(device.getDeviceType())) {
                showDeleteGatewayDialog();
            } else {
                showDeleteDialog();
            }
        } else if (id == R.id.ev_device_version) {
            //Firmware upgrade only for devices without a child device id.
            if (TextUtils.isEmpty(device.getChildDeviceId())) {
                checkFirmwareUpdate();
            }
        }
    }

    /**
     * Load actual device information.
     */
    private void loadDeviceInfo() {
        String comment;
        // Gateway sub-devices and LOCK children get a gateway status query on the child id for
        // wifi_strength, device_model and current_version; other non-I9MAX, non-I10M devices ask
        // for IP, MAC, Wi-Fi name, model and MCU version; I9MAX and I10M use their own list, which
        // includes lock_version.
        if (!DeviceType.isI9MAX(device.getDeviceType()) && !DeviceType.isI10MSeries(device.getDeviceType())) {
            if (DeviceType.isGateway(device.getDeviceType()) && DeviceType.isGatewayCildDevice(device.getChildDeviceType())) {
                comment = CommandBuilder.getGatewayDeviceStatus(device.getChildDeviceId(),
                        Arrays.asList(new String[]{"wifi_strength", "device_model", "current_version"}));
            } else if (device.getChildDeviceType() != null && DeviceType.LOCK == device.getChildDeviceType()) {
                comment = CommandBuilder.getGatewayDeviceStatus(device.getChildDeviceId(),
                        Arrays.asList(new String[]{"wifi_strength", "device_model", "current_version"}));
            } else {
                comment = CommandBuilder.getSimpleField("ip_address", "mac_address", "wifi_name", "device_model", "mcu_version");
            }
        } else {
            comment = CommandBuilder.getSimpleField("device_model, wifi_strength, lock_version", "mcu_version");
        }
        // The request always goes to the camera id; on SUCCESS the reply fills the rows through
        // refreshDeviceInfo, and otherwise the result's message is shown.
        ApiClient.getInstance().setDeviceData(TAG, device.getCameraId(), comment, entity ->
                ApiClient.getInstance().deliverResult(entity, e -> {
                    if (e == ApiResult.ResultCode.SUCCESS) {
                        refreshDeviceInfo(entity);
                    } else {
                        showToast(e.getMessage());
                    }
                }));
    }

    /**
     * Delete a device that is bound to a Gateway.
     */
    public void unbindGatewayDevice(final boolean isDeleteCloud) {
        // A sensor id from the intent takes precedence over the child device id as the device to
        // remove; on success the same isDeleteCloud flag is passed on to deleteCamera.
        ApiClient.getInstance().uploadDeviceData(TAG,
                device.getCameraId(),
                CommandBuilder.buildSingleField("SET_GATEWAY_DEVICE_DEL", "device_id", TextUtils.isEmpty(sensorId) ? device.getChildDeviceId() : sensorId),
                entity -> ApiClient.getInstance().deliverResult(entity, e -> {
                    if (e == ApiResult.ResultCode.SUCCESS) {
                        deleteCamera(isDeleteCloud);
                    } else {
                        showToast(getString(R.string.unbind_fail));
                    }
                }));
    }


    /**
     * Check firmware version.
     */
    private void checkFirmwareUpdate() {
        // An empty latestVersion, including when loadVersionInfo never succeeded, only shows the
        // "not available" toast.
        if (!TextUtils.isEmpty(latestVersion)) {
            // Status "2" means the device already has the latest version, so no update starts.
            if ("2".equals(updateStatus)) {
                showToast(getString(R.string.The_latest_version_is_now_available));
                return;
            }

            //Low-battery handling
            if (DeviceType.isI9MAX(device.getDeviceType())) {
                // The battery level comes from a stored preference; 25 or below blocks the update,
                // so "20" is blocked while "26" proceeds, and a non-numeric value makes
                // Integer.valueOf throw.
                String electricity = ProjectContext.preferences.getString("electricity_value");
                if (!StringChecks.isEmptyOrNullString(electricity) && Integer.valueOf(electricity) <= 25) {
                    showToast(getString(R.string.device_electricity_low_tips));
                    return;
                }
            }
            // The version data stored by loadVersionInfo is handed to FirmwareUpdater together
            // with a listener that updates this page.
            FirmwareUpdater.getInstance().startUpdate(this, device.getCameraId(),
                    device.getDeviceType(), currentVersion, latestVersion, updateDescription, updateStatus, true,
                    new FirmwareUpdater.UpdateListener() {
                        @Override
                        public void onVersionLoaded(String currentVersion) {
                            LogUtils.i("CameraInfoActivity", "version: " + currentVersion);
                            ((EntryView) viewFinder.getView(R.id.ev_device_version)).setRightText(currentVersion);
                            // After the update reports a version, that version is stored as
                            // latestVersion and the status becomes "2", so the next tap shows the
                            // up-to-date toast.
                            CameraInfoActivity.this.latestVersion = currentVersion;
                            updateStatus = "2";
                        }

                        @Override
                        public void onUpdateAvailable(boolean isUpdate) {
                            // isUpdate true hides the tips dot on the version row, and false shows
                            // it.
                            if (isUpdate) {
                                ((EntryView) viewFinder.getView(R.id.ev_device_version)).setTipsDotVisible(false);
                            } else {
                                ((EntryView) viewFinder.getView(R.id.ev_device_version)).setTipsDotVisible(true);
                            }
                        }

                        @Override
                        public void onUpdateFinished() {

                        }
                    });
        } else {
            showToast(getString(R.string.Version_information_is_not_available));
        }
    }

    /**
     * Delete device.
     */
    private void deleteCamera(boolean isDeleteCloud) {
        registerMediaListener();
        // The stored device password is removed before the server request, so it is gone even if
        // the clear request fails.
        new DevicePwdDao(this).delete(device.getCameraId());
        // Gateway sub-devices are cleared by child device id and everything else by camera id;
        // isDeleteCloud is passed through unchanged.
        ApiClient.getInstance().clearDeviceData(TAG,
                DeviceType.isGateway(device.getDeviceType()) && DeviceType.isGatewayCildDevice(device.getChildDeviceType()) ? device.getChildDeviceId() : device.getCameraId(), isDeleteCloud, list ->
                        ApiClient.getInstance().deliverResult(list, result -> {
                            stopPlayback();
                            if (result == ApiResult.ResultCode.SUCCESS) {
                                // On success the link for the camera id is destroyed, HomeActivity
                                // is opened, the deletion event is posted and this page finishes.
                                LinkController.getInstance().destroyLink(device.getCameraId());
                                startActivity(new Intent(CameraInfoActivity.this, HomeActivity.class));
                                notifyCameraDeleted();
                                finish();
                            } else {
                                showToast(result.getMessage());
                            }
                        }));
    }


    /**
     * Delete individual station camera.
     */
    private void deleteStationCamera(boolean isDeleteCloud) {
        // Without a station id nothing happens: no password removal, no request and no toast.
        if (TextUtils.isEmpty(device.getStationId())) return;

        registerMediaListener();
        new DevicePwdDao(this).delete(device.getCameraId());
        ApiClient.getInstance().clearStation(TAG, device.getStationId(), device.getCameraId(), isDeleteCloud, list ->
                ApiClient.getInstance().deliverResult(list, result -> {
                    stopPlayback();
                    if (result == ApiResult.ResultCode.SUCCESS) {
                        LinkController.getInstance().destroyLink(device.getCameraId());
                        // Instead of opening HomeActivity, station deletion closes the settings
                        // and device info pages still on the activity stack.
                        ActivityStack.getInstance().finishActivity(CameraSettingsActivity.class);
                        ActivityStack.getInstance().finishActivity(DeviceInfoActivity.class);
                        notifyCameraDeleted();
                        finish();
                    } else {
                        showToast(result.getMessage());
                    }
                }));
    }

    /**
     * Device deletion prompt dialog.
     */
    private void showDeleteDialog() {
        // I9P series devices get their own title, an empty hint and hint_5; other devices pick
        // hint_1 or hint_3 by whether there is a station id, and get hint_2 only with no station
        // id and not I9MAX, otherwise hint_4.
        DialogHelper.getInstance().showDeleteCameraDialog(this, DeviceType.isI9PSeries(device.getDeviceType()) ? getString(R.string.is_delete_device) : getString(R.string.camera_delete_text),
                DeviceType.isI9PSeries(device.getDeviceType()) ? "" : TextUtils.isEmpty(device.getStationId()) ? getString(R.string.delete_camera_hint_1) : getString(R.string.delete_camera_hint_3),
                DeviceType.isI9PSeries(device.getDeviceType())
                        ? getString(R.string.delete_camera_hint_5) :
                        getString(TextUtils.isEmpty(device.getStationId()) && !DeviceType.isI9MAX(device.getDeviceType())
                                ? R.string.delete_camera_hint_2 : R.string.delete_camera_hint_4),
                (button, isChecked) -> {
                    // Only the RIGHT button acts; for I9P series and gateway sub-devices the
                    // checkbox chooses between unpairing from the gateway and a local delete, and
                    // for other devices it becomes the isDeleteCloud flag, with station cameras
                    // going to deleteStationCamera.
                    if (button == DialogHelper.ButtonType.RIGHT) {
                        if (DeviceType.isI9PSeries(device.getDeviceType()) || (DeviceType.isGateway(device.getDeviceType()) && DeviceType.isGatewayCildDevice(device.getChildDeviceType()))) {
                            if (isChecked) {
                                //Unpair from Gateway.
                                unbindGatewayDevice(false);
                            } else {
                                deleteCamera(false);
                            }
                        } else {
                            if (TextUtils.isEmpty(device.getStationId())) {
                                deleteCamera(isChecked);
                            } else {
                                deleteStationCamera(isChecked);
                            }
                        }
                    }
                });
    }

    /**
     * Prompt for Gateway deletion.
     */
    private void showDeleteGatewayDialog() {
        DialogHelper.getInstance().showDeleteCameraDialog(this,
                getString(R.string.camera_delete_text),null,
                getString(R.string.delete_camera_gateway_tips),
                (button, isChecked) -> {
                    if (button == DialogHelper.ButtonType.RIGHT) {
                        // For a plain gateway, a checked box unpairs with cloud deletion; an
                        // unchecked box deletes only through deleteCamera(false).
                        if (isChecked) {
                            unbindGatewayDevice(isChecked);
                        } else {
                            deleteCamera(false);
                        }
                    }
                });
    }

    /**
     * Deletion confirmation for S1 devices.
     */
    private void showUnbindDialog() {
        DialogHelper.getInstance().showConfirmMessage(this, getResources().getString(R.string.camera_delete_text),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure), false, button -> {
                    // Only the RIGHT (confirm) button proceeds to signOutDevice.
                    if (button == DialogHelper.ButtonType.RIGHT) {
                        signOutDevice(CameraInfoActivity.this, device);
                    }
                });
    }

    private void signOutDevice(Activity activity, CameraBean device) {
    }

    /**
     * Posts a camera deletion event.
     */
    public void notifyCameraDeleted() {
        // The event carries only the task id "camera_del" and goes out through
        // BaseContext.instance.sendNetEntity.
        NetEntity event = new NetEntity();
        event.setTaskId("camera_del");
        BaseContext.instance.sendNetEntity(event);
    }

    /**
     * Device deletion prompt dialog.
     */
    public void showDeleteConfirm() {
        DialogHelper.getInstance().showConfirmMessage(this, getResources().getString(R.string.camera_delete_text),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure), false, button -> {
                    if (button == DialogHelper.ButtonType.RIGHT) {
                        // This dialog has no checkbox, so cloud deletion is always requested:
                        // gateway devices with a sub-device or LOCK child are unpaired first, and
                        // everything else is deleted directly.
                        if (DeviceType.isGateway(device.getDeviceType()) && (DeviceType.isGatewayCildDevice(device.getChildDeviceType()) || DeviceType.LOCK == device.getChildDeviceType())) {
                            unbindGatewayDevice(true);
                        } else {
                            deleteCamera(true);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Device status is requested on every resume, while version info is requested only once
        // from readIntentExtras.
        loadDeviceInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; a RESULT_OK reply is expected to carry data.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 18) {
            // The new name is kept in cameraName for the back result, written into the bean and
            // shown in the name row.
            cameraName = data.getStringExtra("intent_string");
            device.setCameraName(cameraName);
            ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setRightText(cameraName);
        }
    }

    /**
     * Query device information
     */
    private void loadVersionInfo() {

        // Versions are queried by child device id when one is set, otherwise by camera id.
        ApiClient.getInstance().queryDeviceCalls(TAG, TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),
                entity1 -> {
                    ApiClient.getInstance().deliverResult(entity1, status -> {
                        if (status == ApiResult.ResultCode.SUCCESS) {
                            stopPlayback();
                            // Only the part after the last "_" is displayed; for example,
                            // "AB_1.2.3" shows "1.2.3", and a value with no "_" is shown whole
                            // because lastIndexOf returns -1.
                            currentVersion = MapUtils.getString(entity1.getResultMap(), "current_version");
                            latestVersion = MapUtils.getString(entity1.getResultMap(), "latest_version");
                            updateDescription = MapUtils.getString(entity1.getResultMap(), "update_description");
                            updateStatus = MapUtils.getString(entity1.getResultMap(), "update_status");

                            ((EntryView) (viewFinder.getView(R.id.ev_device_version)))
                                    .setRightText(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));

                            // Status "0" or "1" shows the tips dot; any other status hides it and
                            // sets the same trimmed version text again.
                            if ("0".equals(updateStatus) || "1".equals(updateStatus)) {
                                ((EntryView) viewFinder.getView(R.id.ev_device_version)).setTipsDotVisible(true);
                            } else {
                                ((EntryView) viewFinder.getView(R.id.ev_device_version)).setTipsDotVisible(false);
                                ((EntryView) viewFinder.getView(R.id.ev_device_version))
                                        .setRightText(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));
                            }
                        } else {
                            showToast(status.getMessage());
                        }
                    });
                });
    }
}
