/*
 * Shows the settings screen for the single device passed in the "intent_bean" extra, and shows or
 * hides entries depending on whether that device is a gateway on its own or a gateway child
 * device. initView reads the device and wires the entries, and loadPushSetting in initData then
 * reads it to fetch the push state. The device and the usePermission flag go out to sub-screens
 * and come back through onActivityResult under request codes 1 and 2. onBackPressed then hands
 * both back to the caller as the result. The push switch is read from the server when the screen
 * opens and is written back each time the user toggles it.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class DeviceSettingsActivity extends BaseActivity {

    private CommonNavBar navBar;
    /**
     * The device being configured. It is renamed in place after CameraInfoActivity returns, and it
     * is sent back to the caller on back.
     */
    private CameraBean device;
    /**
     * Flag passed to UsePermissionActivity and returned on back; it defaults to true when the
     * caller omits the extra.
     */
    private boolean usePermission;


    @Override
    protected void initData() {
        loadPushSetting();
    }

    /**
     * Fetches the device task and sets the push switch from "state_push": "1" turns it on and any
     * other number turns it off. A null or empty value leaves the switch as laid out, and a failed
     * request shows its message as a toast.
     */
    private void loadPushSetting() {
        showLoadingDialog();
        // A child device is addressed by its child id; otherwise the camera id is used.
        ApiClient.getInstance().queryDeviceTask("DeviceSettingsActivity", (TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId()), entity -> {
            ApiClient.getInstance().handleResponse(entity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String push = MapUtils.getString(entity.getResultMap(), "state_push");
                    if (!StringChecks.isEmptyOrNullString(push)) {
                        ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(push));
                    }
                } else
                    showToast(resultCode.getMessage());
            });
        });
    }

    /**
     * Writes one property of the child device as the string "1" or "0". The switch is set to the
     * requested state only after the server reports success, and the dialog is dismissed whatever
     * the outcome.
     */
    private void updatePushState(View view, String type, int state) {
        ApiClient.getInstance().setDeviceProperty("DeviceSettingsActivity", device.getChildDeviceId(), type, String.valueOf(state), entity -> {
            ApiClient.getInstance().handleResponse(entity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    ((EntryView) view).setSwitchIsOpen(1 == state);
                } else
                    showToast(resultCode.getMessage());
            });
        });
    }

    @Override
    protected void initView() {
        // Later code dereferences device without a null check, so callers must supply this extra.
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        usePermission = getIntent().getBooleanExtra("USE_PERMISSION_INDEX", true);
        // Registers the child type if there is one, else the device's own type, in the shared
        // DeviceBindChecker that the WiFi connect screens read back.
        DeviceBindChecker.getInstance().setDevice(device.getChildDeviceType() == null ? device.getDeviceType() : device.getChildDeviceType());
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        // Only the back icon is handled, and it goes through onBackPressed so that the result
        // intent is set.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                onBackPressed();
            }
        });

        viewFinder.setOnClickListener(R.id.camera_settings_info_lay, this);

        // A gateway with no child type is the gateway itself. Its push, keystroke, timing and
        // offline help entries are hidden, and the child-device admin entry is shown instead.
        if (DeviceType.isGateway(device.getDeviceType()) && device.getChildDeviceType() == null) {
            viewFinder.setVisible(R.id.camera_open_setting_lay, false);
            viewFinder.setVisible(R.id.ev_keystroke_setting, false);
            viewFinder.setVisible(R.id.et_timing, false);
            viewFinder.setVisible(R.id.et_offline_help, false);
            viewFinder.setVisible(R.id.device_child_admin, true);
            viewFinder.setOnClickListener(R.id.device_child_admin, this);
        } else if (DeviceType.isGatewayCildDevice(device.getChildDeviceType())) {
            if (DeviceType.isDoorCurtainSeries(device.getChildDeviceType())) {
                viewFinder.setVisible(R.id.et_door_curtain_dir, true);
                viewFinder.setOnClickListener(R.id.et_door_curtain_dir, this);
            } else if (DeviceType.isGatewaySensor(device.getChildDeviceType()) && DeviceType.GTE != device.getChildDeviceType()) {
                viewFinder.setVisible(R.id.camera_open_setting_lay, true);
            }
            else if(DeviceType.GSK4 == device.getChildDeviceType())
            {
                viewFinder.setOnClickListener(R.id.ev_keystroke_setting, this);
            }

            // Offline help is made clickable for every child device type.
            viewFinder.setOnClickListener(R.id.et_offline_help, this);

            //只有 GC1 和插座开关支持定时任务
            if (DeviceType.GC1 == (device.getChildDeviceType()) || DeviceType.isSocketSwitch(device.getChildDeviceType())) {

                viewFinder.setVisible(R.id.et_timing, true);
                viewFinder.setOnClickListener(R.id.et_timing, this);
            }
            if ( DeviceType.GSK4 == device.getChildDeviceType())
                viewFinder.setVisible(R.id.ev_keystroke_setting, true);


            ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setListener((view, isOpen) -> {
                updatePushState(viewFinder.getView(R.id.camera_open_setting_lay), "state_push", isOpen ? 1 : 0);
            });
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only acted on when the sub-screen returns RESULT_OK; a cancel changes
        // nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Request 1 comes from CameraInfoActivity. The new name goes onto the device
                    // when it has no child type, otherwise onto its child type object.
                    case 1:
                        if (device != null) {
                            if (device.getChildDeviceType() == null)
                                device.setCameraName(data.getStringExtra("intent_string"));
                            else {
                                device.getChildDeviceType().setCameraName(data.getStringExtra("intent_string"));
                                device.setChildDeviceType(device.getChildDeviceType());
                            }
                        }
                        break;
                    // Request 2 comes from the door curtain direction screen, and its returned
                    // flag replaces usePermission.
                    case 2:
                        usePermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                        break;
                    default:
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }

    }


    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with the current device and flag. setResult has to run before
        // super.onBackPressed finishes the activity, or the caller never receives them.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("intent_bean", device);
        resultIntent.putExtra("USE_PERMISSION_INDEX", usePermission);
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Returns early when AndroidUtils.isFastClick reports a fast click.
        if (AndroidUtils.isFastClick())
            return;
        int id = view.getId();
        Intent intent = new Intent();
        if (id == R.id.camera_settings_info_lay) {
            intent.setClass(this, CameraInfoActivity.class);
            // This screen receives the device under "intent_string", and its result comes back as
            // request 1.
            intent.putExtra("intent_string", device);
            startActivityForResult(intent, 1);
        } else if (id == R.id.ev_keystroke_setting) {
            intent.setClass(this, SceneSwitchEditActivity.class);
            intent.putExtra("intent_bean", device);
            // Request code 100 has no case in onActivityResult, so its result leaves this screen's
            // state as it is.
            startActivityForResult(intent, 100);
        } else if (id == R.id.et_timing) {
            intent.setClass(this, TimingActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        } else if (id == R.id.camera_settings_wifi_lay) {
            // WiFi reset needs a camera id; without one the click does nothing.
            if (TextUtils.isEmpty(device.getCameraId()))
                return;
            //重置WiFi
            if (DeviceType.isGateway(device.getDeviceType()) && device.getChildDeviceType() == null) {
                Intent wifiSetIntent = new Intent(this, DeviceWifiSetActivity.class);
                wifiSetIntent.putExtra("reset_wifi", true);
                wifiSetIntent.putExtra("intent_string", device.getCameraId());
                DeviceType deviceType = device.getDeviceType();
                deviceType.setResultWifi(true);
                DeviceBindChecker.getInstance().setDevice(deviceType);
                startActivity(wifiSetIntent);
            } else
                openDeviceWebPage();
        } else if (id == R.id.et_offline_help) {
            // Level 1 devices use offlineHelpUrlLevelOne and other levels use offlineHelpUrl. Both
            // are suffixed with the tag of the child type, or of the device type when there is no
            // child.
            if (device.getLevel() == 1) {
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("intent_bean", device);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_string", ApiClient.getInstance().offlineHelpUrlLevelOne + (device.getChildDeviceType() == null ? device.getDeviceType() : device.getChildDeviceType()).getDeviceTAG());
                startActivity(intent);
            } else {
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("intent_bean", device);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_string", ApiClient.getInstance().offlineHelpUrl + (device.getChildDeviceType() == null ? device.getDeviceType() : device.getChildDeviceType()).getDeviceTAG());
                startActivity(intent);
            }
        } else if (id == R.id.device_child_admin) {
            intent.setClass(this, ChildDeviceSettingActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        } else if (id == R.id.et_door_curtain_dir) {
            // Opens the permission screen as function 3 with the current flag; its answer returns
            // as request 2.
            intent.setClass(this, UsePermissionActivity.class);
            intent.putExtra("intent_string", device);
            intent.putExtra("USE_FUNCTION_INDEX", 3);
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, 2);
        }
    }


    /**
     * Opens the WiFi reset guide built from resetWifiUrl plus the device type tag. C1 devices use
     * resetWifiUrlC1 instead, and the child type is not consulted here.
     */
    public void openDeviceWebPage() {

        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("intent_device_Id", device.getCameraId());
        intent.putExtra("reset_wifi", true);
        String url = ApiClient.getInstance().resetWifiUrl + device.getDeviceType().getDeviceTAG();
        if (DeviceType.C1 == device.getDeviceType())
            url = ApiClient.getInstance().resetWifiUrlC1 + device.getDeviceType().getDeviceTAG();
        intent.putExtra("intent_string", url);
        startActivity(intent);
    }
}
