/*
 * Shows and changes one camera's power-saving switch, and reports the last confirmed state back to
 * the screen that opened it. readIntent takes the camera and a starting status from the launching
 * intent. initData puts that status on the switch, then asks the device for its "power_save" field
 * and, if a value comes back, replaces both the switch and powerStatus. Flipping the switch goes
 * through onChanged to setPowerNotify, which writes the new value and moves powerStatus only after
 * the device reports success. Both exits, the nav back button and system back, return powerStatus
 * as the "POWER_STATUS" result.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class PowerModeActivity extends BaseActivity implements EntryView.SwitchListener {

    /**
     * Camera taken from the "intent_bean" extra; both device requests read its id, so a launch
     * without it fails on the first request.
     */
    private CameraBean cameraBean;
    private CommonNavBar navBar;
    /**
     * 1 means power saving is on; any other value shows the switch as off.
     */
    private int powerStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_power_mode;
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        // Defaults to 0, shown as off, when the caller passes no status.
        powerStatus = getIntent().getIntExtra("POWER_STATUS", 0);
    }


    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, null, getString(R.string.low_ele));
        // Only the left nav item reacts; it hands back the same result as onBackPressed before
        // finishing.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                Intent intent=new Intent();
                intent.putExtra("POWER_STATUS", powerStatus);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        ((EntryView) viewFinder.getView(R.id.tv_power_notify)).setListener(this);
        viewFinder.setOnClickListener(R.id.tv_power_mode_sel, this);
    }


    @Override
    protected void initData() {
        ((EntryView) viewFinder.getView(R.id.tv_power_notify)).setSwitchIsOpen(1 == powerStatus);
        getPowerNotify();
    }

    private void getPowerNotify() {
        String getParamsCommand = CommandBuilder.getSimpleField("power_save");
        ApiClient.getInstance().setDeviceData("PowerModeActivity", cameraBean.getCameraId(), getParamsCommand, entity -> {

            ApiClient.getInstance().parseResult(entity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String enable = MapUtils.getString(entity.getResultMap(), "power_save");
                    // A null or empty value leaves the switch and powerStatus as they were; for
                    // example "1" sets powerStatus to 1 and turns the switch on. Non-numeric text
                    // makes Integer.valueOf throw.
                    if (!StringChecks.isEmptyOrNullString(enable)) {
                        powerStatus = Integer.valueOf(enable);
                        ((EntryView) viewFinder.getView(R.id.tv_power_notify)).setSwitchIsOpen(1 == Integer.valueOf(enable));
                    }
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    private void setPowerNotify(View view, String identifyName, int onePrompt) {
        // registerMediaListener is paired with stopPlayback as the first step of the response
        // callback.
        registerMediaListener();
        String getParamsCommand = CommandBuilder.setSimpleField(identifyName, onePrompt);
        ApiClient.getInstance().uploadDeviceData("PowerModeActivity", cameraBean.getCameraId(), getParamsCommand, entity -> {
            stopPlayback();
            ApiClient.getInstance().parseResult(entity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    // powerStatus changes only on success, so the result sent back is the last
                    // value the device accepted.
                    powerStatus = onePrompt;
                    ((EntryView) view).setSwitchIsOpen(1 == onePrompt);
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_power_mode_sel) {
            startActivity(new Intent(this, ModeSelActivity.class).putExtra("intent_bean", cameraBean));
        }
    }

    @Override
    public void onChanged(View view, boolean b) {
        // Maps the switch to the device field: true sends 1, false sends 0.
        setPowerNotify(view, "power_save", b ? 1 : 0);
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("POWER_STATUS", powerStatus);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }
}
