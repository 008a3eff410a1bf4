/*
 * Shows and changes a device's alarm notification mode and its motion push switch. onResume
 * decides whether the plan row shows and loads push_status and move_push from the device task
 * query. Tapping the open, closed or plan option writes push_status and updates the selected icons
 * at once, without waiting for the reply. The plan row opens AlarmPlanActivity, and the
 * notification switch writes move_push. A failed request only shows a toast and leaves the screen
 * as tapped.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 通知设置
 *
 */
public class AlarmActivity extends BaseActivity {

    private CommonNavBar navBar;
    private CameraBean deviceBean;

    private void showAlarmPlan() {
        viewFinder.setVisible(R.id.alarm_plan_lay, true);
    }

    private void hideAlarmPlan() {
        viewFinder.setVisible(R.id.alarm_plan_lay, false);
    }

    /**
     * Only type "RA2" has alarm plans. A null type id is treated as having no plans.
     */
    private void refreshPlanState() {
        if ("RA2".equals(deviceBean.getTypeId())) {
            showAlarmPlan();
        } else {
            hideAlarmPlan();
        }
    }

    /** The mode (2 open, 1 closed, 3 plan) is the device's push_status property. */
    private void setAlarmMode(final int mode) {
        // The caller has already updated the icons, so a failure shows a toast but does not revert
        // them.
        ApiClient.getInstance().setDeviceProperty("AlarmActivity", deviceBean.getCameraId(), "push_status", String.valueOf(mode),
                entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    if (resultCode != ApiResult.ResultCode.SUCCESS) showToast(resultCode.getMessage());
                }));
    }

    /** Reads push_status and the motion push switch from the device detail. */
    public void loadAlarmState() {
        ApiClient.getInstance().queryDeviceTask("AlarmActivity", deviceBean.getCameraId(), entity ->
                ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    if (resultCode != ApiResult.ResultCode.SUCCESS) {
                        showToast(resultCode.getMessage());
                        return;
                    }
                    // push_status arrives as text. An empty or missing value leaves the icons as
                    // they are.
                    String mode = MapUtils.getString(entity.getResultMap(), "push_status");
                    if (!TextUtils.isEmpty(mode)) updateSwitchState(Integer.valueOf(mode));
                    ((Switch) viewFinder.getView(R.id.notifi_switch)).setChecked("1".equals(MapUtils.getString(entity.getResultMap(), "move_push")));
                }));
    }

    /** The notification switch is the motion push property, as on DetectionNotifyActivity. */
    public void setNotificationEnabled(final boolean isOpen) {
        ApiClient.getInstance().setDeviceProperty("AlarmActivity", deviceBean.getCameraId(), "move_push", isOpen ? "1" : "0",
                entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    if (resultCode != ApiResult.ResultCode.SUCCESS) showToast(resultCode.getMessage());
                }));
    }

    // Accepts a view id or a raw mode value (1, 2, 3)
    private void updateSwitchState(int componentId) {
        // Mode 2 or the open views select the open icon and show the notification row. Mode 1 or
        // the close views hide that row. Mode 3 or plan_iv selects the plan icon and shows the
        // row. A value that matches no branch changes nothing.
        if (componentId == R.id.alarm_open_lay || componentId == 2 || componentId == R.id.open_iv ) {
            viewFinder.setSelected(R.id.open_iv, true);
            viewFinder.setSelected(R.id.close_iv, false);
            viewFinder.setSelected(R.id.plan_iv, false);
            viewFinder.setVisible(R.id.notifi_lay, true);
        } else if (componentId == R.id.alarm_close_lay || componentId == 1 || componentId == R.id.close_iv) {
            viewFinder.setSelected(R.id.open_iv, false);
            viewFinder.setSelected(R.id.close_iv, true);
            viewFinder.setSelected(R.id.plan_iv, false);
            viewFinder.setVisible(R.id.notifi_lay, false);
        } else if (componentId == 3 || componentId == R.id.plan_iv ) {
            viewFinder.setSelected(R.id.open_iv, false);
            viewFinder.setSelected(R.id.close_iv, false);
            viewFinder.setSelected(R.id.plan_iv, true);
            viewFinder.setVisible(R.id.notifi_lay, true);
        }
    }


    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.setting_notification));

        navBar.setOnNavBarClick((position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        viewFinder.setOnClickListener(R.id.alarm_open_lay, this);
        viewFinder.setOnClickListener(R.id.alarm_close_lay, this);
        viewFinder.setOnClickListener(R.id.alarm_plan_lay, this);
        viewFinder.setOnClickListener(R.id.open_iv, this);
        viewFinder.setOnClickListener(R.id.close_iv, this);
        viewFinder.setOnClickListener(R.id.plan_iv, this);
        viewFinder.setOnClickListener(R.id.notifi_switch, this);
        // This is the same RA2 test that refreshPlanState repeats on every onResume.
        boolean isPlan = "RA2".equals(deviceBean.getTypeId());
        viewFinder.setVisible(R.id.alarm_plan_lay, isPlan);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm;
    }

    @Override
    protected void initWindow() {
            setStatusBarColor(R.color.color_white);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initParams() {
        super.initParams();
        // The bean from the intent_bean extra supplies the camera id for every request and the
        // type id for the plan test.
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int componentId = v.getId();
        // The layout and its icon map to the same mode, so either one can be tapped.
        if (componentId == R.id.alarm_open_lay ||  componentId == R.id.open_iv) {
            setAlarmMode(2);
            updateSwitchState(componentId);
        } else if (componentId == R.id.alarm_close_lay ||componentId == R.id.close_iv ) {
            setAlarmMode(1);
            updateSwitchState(componentId);
        }  else if (componentId == R.id.alarm_plan_lay) {
            Intent intent = new Intent(this, AlarmPlanActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (componentId == R.id.plan_iv) {
            setAlarmMode(3);
            updateSwitchState(componentId);
        }  else if (componentId == R.id.notifi_switch) {
            // The switch has already toggled by the time onClick runs, so isChecked is the newly
            // wanted state.
            setNotificationEnabled(((Switch) viewFinder.getView(R.id.notifi_switch)).isChecked());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after AlarmPlanActivity, so the mode and
        // the switch are reloaded from the device.
        refreshPlanState();
        loadAlarmState();
    }
}
