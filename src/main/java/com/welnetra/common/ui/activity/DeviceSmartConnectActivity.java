/*
 * Runs a smart-config WiFi provisioning attempt for the device type registered in
 * DeviceBindChecker, using the SSID and password from the intent, while a countdown runs on
 * screen. SmartConfigManager gets the same limit in milliseconds and reports back through
 * onDeviceDiscovered. The first successful report either confirms a WiFi reset or binds the first
 * discovered device through the server. A failure report, or the countdown reaching zero, opens
 * BindFailActivity. The handler, countdown and deviceFound flag are shared between the countdown
 * ticks and the discovery callback.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.sdlib.smartconfig.DiscoveredDevice;
import com.galsania.sdlib.smartconfig.SmartConfigManager;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

import java.util.List;

public class DeviceSmartConnectActivity extends BaseActivity implements SmartConfigManager.OnDeviceDiscoverListener {

    private CommonNavBar navBar;
    private DeviceType deviceType;
    /**
     * 倒计时
     */
    private int countdown;
    /**
     * A Handler created with no Looper argument uses the thread that builds the activity, so the
     * ticks run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Built in initView and reused for every tick to colour the countdown text.
     */
    private ForegroundColorSpan timeColorSpan;
    /**
     * The same Runnable instance is posted and removed, which is what lets removeCallbacks cancel
     * a pending tick.
     */
    private Runnable countdownTask = this::tickCountdown;

    /**
     * Ensures only the first successful discovery is acted on.
     */
    private boolean deviceFound;

    public DeviceSmartConnectActivity() {
        super();
        // 120 seconds; startSmartConnect turns this into a 120000 ms limit before any tick has
        // decreased it.
        this.countdown = 120;
        this.deviceFound = false;
    }

    @Override
    protected void initData() {
        deviceFound = false;
        // Set by the previous screen. Its reset flag picks both the title here and the branch
        // taken after discovery.
        deviceType = DeviceBindChecker.getInstance().getDevice();
        navBar.setTitle(context.getString(deviceType.isResultWifi() ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));
        startSmartConnect(getIntent().getStringExtra("WIFI_NAME"), getIntent().getStringExtra("WIFI_PASSWORD"));
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, "");
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                ActivityStack.getInstance().finishAllExcept(HomeActivity.class);
            }
        });
        timeColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.default_colorPrimary));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_smart_connect;
    }

    @Override
    public void onClick(View view) {

    }


    private void startSmartConnect(String ssid, String ssidPwd) {
        SmartConfigManager.getInstance().start(this, ssid, ssidPwd, countdown * 1000, this);
        startCountdownTick();
    }

    private void showCountdown(int leftSeconds) {
        SpannableString spannableString = new SpannableString(getString(R.string.WirelessDevice_text_3, leftSeconds));
        // Colours everything except the last seven characters of the formatted string, so the span
        // depends on the resource text's trailing length.
        spannableString.setSpan(timeColorSpan, 0, spannableString.length() - 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        viewFinder.setText(R.id.tv_time, spannableString);
    }

    private void startCountdownTick() {
        // Each tick reschedules itself one second later, giving a one-second countdown.
        handler.postDelayed(countdownTask, 1000);
        viewFinder.setVisible(R.id.tv_time, true);
    }

    private void stopCountdownTick() {
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
        viewFinder.setVisible(R.id.tv_time, false);
    }


    /**
     * Shows the value and then decrements it. The first tick, one second in, shows 120; the tick
     * that shows 1 drops the value to 0, stops the timer and opens the failure page at about 120
     * seconds.
     */
    private void tickCountdown() {
        showCountdown(countdown);
        countdown -= 1;
        if (countdown <= 0) {
            stopCountdownTick();
            openBindFailPage();
        } else {
            startCountdownTick();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the tick stops a pending tick from opening the failure page after this screen
        // is gone.
        super.onDestroy();
        stopCountdownTick();
        SmartConfigManager.getInstance().stop();
    }

    @Override
    public void onDeviceDiscovered(int state, List<DiscoveredDevice> devices) {
        LogUtils.log("DeviceSmartConnectActivity", "   discoverDevice  index: " + state);
        // Success means state 0 with at least one device, and only the first time it happens.
        if (!deviceFound && state == 0 && devices != null && !devices.isEmpty()) {
            deviceFound = true;
            // On a reset, confirms success and then closes everything except home, device info and
            // the settings screens.
            if (deviceType.isResultWifi()) {
                stopCountdownTick();
                DialogHelper.getInstance().showSimpleMessage(this, getString(R.string.WirelessDevice_Dialog_ResetWifiSuccess), getString(R.string.Common_btn_Sure), false, resultCode -> {
                    ActivityStack.getInstance().finishAllExcept(HomeActivity.class, DeviceInfoActivity.class, CameraSettingsActivity.class, LockSettingsActivity.class);
                });
            } else {
                stopCountdownTick();
                // Binds using the first discovered device's UUID.
                bindDevice(devices.get(0).getUUID());
            }
        } else {
            // Any other callback stops the countdown. It opens the failure page only if no device
            // has been found, so callbacks arriving after a success are otherwise ignored.
            stopCountdownTick();
            if (!deviceFound) {
                openBindFailPage();
            }
        }
    }

    /**
     * Looks the UUID up on the server and branches on "bind". "0" opens SelectedSceneActivity with
     * IS_BIND and trims the stack down to home and that screen. 1 and 2 show their own messages
     * and any other value a generic one, each returning to home when confirmed. An empty value
     * does nothing further.
     */
    public void bindDevice(final String deviceUUID) {
        showLoadingDialog();
        ApiClient.getInstance().queryDeviceList("DeviceSmartConnectActivity", deviceUUID, entity -> {
            ApiClient.getInstance().handleResponse(entity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String bind = MapUtils.getString(entity.getResultMap(), "bind");
                    if (!StringChecks.isEmptyOrNullString(bind)) {
                        if ("0".equals(bind)) {
                            Intent intent = new Intent(this, SelectedSceneActivity.class);
                            intent.putExtra("intent_string", deviceUUID);
                            intent.putExtra("IS_BIND", true);
                            startActivity(intent);
                            ActivityStack.getInstance().finishAllExcept(HomeActivity.class, SelectedSceneActivity.class);
                            finish();
                        } else {
                            String msg;
                            if (1 == Integer.valueOf(bind)) {
                                msg = getString(R.string.bind_fail_tips_1);
                            } else if (2 == Integer.valueOf(bind)) {
                                msg = getString(R.string.bind_fail_tips_2);
                            } else
                                msg = getString(R.string.bind_fail);
                            DialogHelper.getInstance().showSimpleMessage(this, msg, getString(R.string.Common_btn_Sure), false, type -> ActivityStack.getInstance().finishAllExcept(HomeActivity.class));
                        }
                    }
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * Passes the device tag when a type is known, and finishes so the back action does not return
     * to this countdown.
     */
    private void openBindFailPage() {
        Intent intent = new Intent(this, BindFailActivity.class);
        if (deviceType != null)
            intent.putExtra("device_type_str", deviceType.getDeviceTAG());
        startActivity(intent);
        finish();
    }
}
