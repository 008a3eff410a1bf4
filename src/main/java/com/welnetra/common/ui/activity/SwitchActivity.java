/*
 * Pan-tilt settings page for one camera. It reads the track and sound-location switches through
 * one device-data request, and the cruise state through a task query. The three switches are
 * mutually exclusive: onChanged refuses to turn one on while another is on, reverts it and shows a
 * tip, and only otherwise sends the change. Track and sound location are written with
 * uploadDeviceData and a single-field command, cruise with setCruiseMode. The switch views change
 * only when the server reports success.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 云台 设置界面
 */
public class SwitchActivity extends BaseActivity implements EntryView.SwitchListener {

    /**
     * Read from "intent_string" in initView and used by every request, so the queries in initData
     * need initView to have run.
     */
    private CameraBean camera;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {
        queryTrackSwitches();
        queryCruiseStatus();
    }

    @Override
    protected void initView() {
        camera = (CameraBean) getIntent().getSerializableExtra("intent_string");
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.cloud_setting));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST)
                finish();
        });
        ((EntryView) viewFinder.getView(R.id.ev_track)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_cruise)).setListener(this);
        // Only QT2 devices show the sound-location switch and get its listener. The track query
        // still writes that view's state for any device.
        if (DeviceType.isQT2(camera.getDeviceType())){ //qt2设备
            viewFinder.setVisible(R.id.ev_voice_location, true);
            ((EntryView) viewFinder.getView(R.id.ev_voice_location)).setListener(this);
        }
    }

    /**
     * 查询巡航状态
     */
    private void queryCruiseStatus() {
        registerMediaListener();
        ApiClient.getInstance().queryDeviceTask("SwitchActivity", camera.getCameraId(), entity -> {
            ApiClient.getInstance().deliverResult(entity, apiResult -> {
                stopPlayback();
                if (apiResult == ApiResult.ResultCode.SUCCESS) {
                    String cruiseSwitch = MapUtils.getString(entity.getResultMap(), "cruise");
                    // The value is parsed as an integer and only 1 counts as on. A missing value
                    // leaves the switch as laid out.
                    if (!StringChecks.isEmptyOrNullString(cruiseSwitch))
                        ((EntryView) viewFinder.getView(R.id.ev_cruise)).setSwitchIsOpen(1 == Integer.valueOf(cruiseSwitch));
                } else {
                    showToast(apiResult.getMessage());
                }
            });
        });
    }

    /**
     * 查询智能追踪开关和声音定位开关状态
     */
    private void queryTrackSwitches() {
        // One command asks for both fields, and each field present in the reply updates its own
        // switch.
        String command = CommandBuilder.getSimpleField("move_track_switch", "sound_track_switch");
        ApiClient.getInstance().setDeviceData("SwitchActivity", camera.getCameraId(), command, response -> {
            ApiClient.getInstance().deliverResult(response, apiResult -> {
                if (apiResult == ApiResult.ResultCode.SUCCESS) {
                    String trackSwitch = MapUtils.getString(response.getResultMap(), "move_track_switch");
                    if (!StringChecks.isEmptyOrNullString(trackSwitch))
                        ((EntryView) viewFinder.getView(R.id.ev_track)).setSwitchIsOpen(1 == Integer.valueOf(trackSwitch));
                    String voiceSwitch = MapUtils.getString(response.getResultMap(), "sound_track_switch");
                    if (!StringChecks.isEmptyOrNullString(voiceSwitch))
                        ((EntryView) viewFinder.getView(R.id.ev_voice_location)).setSwitchIsOpen(1 == Integer.valueOf(voiceSwitch));
                } else {
                    showToast(apiResult.getMessage());
                }
            });
        });
    }

    /**
     * 设置巡航
     */
    private void setCruiseSwitch(int value) {
        // The loading dialog is closed in the result callback whatever the outcome.
        DialogHelper.getInstance().showLoading(this);
        ApiClient.getInstance().setCruiseMode("SwitchActivity", camera.getCameraId(), value, entity -> {
            ApiClient.getInstance().deliverResult(entity, apiResult -> {
                DialogHelper.getInstance().dismissLoading();
                if (apiResult == ApiResult.ResultCode.SUCCESS) {
                    ((EntryView) viewFinder.getView(R.id.ev_cruise)).setSwitchIsOpen(1 == value);
                } else if (apiResult == ApiResult.ResultCode.FAIL) {
                    showToast(apiResult.getMessage());
                }
            });
        });
    }

    private void setTrackSwitch(String key, int value) {
        registerMediaListener();
        String command = CommandBuilder.setSimpleField(key, value);
        ApiClient.getInstance().uploadDeviceData("SwitchActivity", camera.getCameraId(), command, entity -> {
            // stopPlayback runs as soon as the reply arrives, before the result is checked.
            stopPlayback();
            ApiClient.getInstance().deliverResult(entity, apiResult -> {
                if (apiResult == ApiResult.ResultCode.SUCCESS) {
                    // Any key other than move_track_switch updates the sound-location view, so
                    // callers must pass one of the two field names.
                    if ("move_track_switch".equals(key)) {
                        ((EntryView) viewFinder.getView(R.id.ev_track)).setSwitchIsOpen(1 == value);
                    } else {
                        ((EntryView) viewFinder.getView(R.id.ev_voice_location)).setSwitchIsOpen(1 == value);
                    }
                } else {
                    showToast(apiResult.getMessage());
                }
            });
        });
    }

    @Override
    public void onChanged(View view, boolean isChecked) {
        // Example: with cruise on, turning track on finds cruise open, so track is set back off,
        // track_cruise_tips is shown and nothing is sent. Turning track off always sends 0,
        // because the check applies only when isChecked is true.
        if (view.getId() == R.id.ev_track) {
            // 检查互斥条件
            if (isChecked && (((EntryView) viewFinder.getView(R.id.ev_cruise)).isSwitchOpen() ||
                    ((EntryView) viewFinder.getView(R.id.ev_voice_location)).isSwitchOpen())) {
                ((EntryView) viewFinder.getView(R.id.ev_track)).setSwitchIsOpen(!isChecked);
                showToast(getString(R.string.track_cruise_tips));
                return;
            }
            // Reaches the device only after the exclusion check passes; the view is later set
            // again from the server reply.
            setTrackSwitch("move_track_switch", isChecked ? 1 : 0);
        } else if (view.getId() == R.id.ev_voice_location) {
            // 检查互斥条件
            if (isChecked && (((EntryView) viewFinder.getView(R.id.ev_track)).isSwitchOpen() ||
                    ((EntryView) viewFinder.getView(R.id.ev_cruise)).isSwitchOpen())) {
                ((EntryView) viewFinder.getView(R.id.ev_voice_location)).setSwitchIsOpen(!isChecked);
                showToast(getString(R.string.track_cruise_tips));
                return;
            }
            setTrackSwitch("sound_track_switch", isChecked ? 1 : 0);
        } else if (view.getId() == R.id.ev_cruise) {
            // 检查互斥条件
            if (isChecked && (((EntryView) viewFinder.getView(R.id.ev_track)).isSwitchOpen() ||
                    ((EntryView) viewFinder.getView(R.id.ev_voice_location)).isSwitchOpen())) {
                ((EntryView) viewFinder.getView(R.id.ev_cruise)).setSwitchIsOpen(!isChecked);
                showToast(getString(R.string.track_cruise_tips));
                return;
            }
            // Cruise goes through its own request with a loading dialog, unlike the other two
            // switches.
            setCruiseSwitch(isChecked ? 1 : 0);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
