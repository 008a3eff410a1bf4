/*
 * Shows and sets a device's power_save field through two switches, tv_high_model and tv_general,
 * for the CameraBean passed as "intent_bean". initData reads the field with setDeviceData and a
 * get command. Each switch change writes the field with uploadDeviceData and a set command, and
 * both switches are updated only once the device reports success.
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
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class ModeSelActivity extends BaseActivity  implements EntryView.SwitchListener {
    private CommonNavBar navBar;
    /**
     * Read in readIntent and dereferenced by both requests, so the intent must carry it.
     */
    private CameraBean deviceInfo;

    private void loadPowerMode() {
        // A get command for power_save is sent through setDeviceData, and the reply field is read
        // from the result map.
        String data = CommandBuilder.getSimpleField("power_save");
        ApiClient.getInstance().setDeviceData("PowerModeActivity", deviceInfo.getCameraId(), data, entity -> ApiClient.getInstance().deliverResult(entity, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                String powerSave = MapUtils.getString(entity.getResultMap(), "power_save");
                // Integer.valueOf throws NumberFormatException on a non-numeric reply. Only 1
                // turns the power-saving switch on, and tv_general keeps its layout state after
                // loading.
                if (!StringChecks.isEmptyOrNullString(powerSave)) {
                    ((EntryView) viewFinder.getView(R.id.tv_high_model)).setSwitchIsOpen((1 == Integer.valueOf(powerSave)));
                }
            } else {
                showToast(result.getMessage());
            }
        }));
    }

    private void setPowerMode(View target, String code, int value) {
        // registerMediaListener runs before the request. stopPlayback runs in the callback before
        // the result is checked, so it also runs on failure.
        registerMediaListener();
        String data = CommandBuilder.setSimpleField(code, value);
        ApiClient.getInstance().uploadDeviceData("PowerModeActivity", deviceInfo.getCameraId(), data, entity -> {
            stopPlayback();
            ApiClient.getInstance().deliverResult(entity, result -> {
                if (result == ApiResult.ResultCode.SUCCESS) {
                    ((EntryView) target).setSwitchIsOpen((1 == value));
                    // Both switches then show the field, the power-saving one as after loading.
                    ((EntryView) viewFinder.getView(R.id.tv_high_model)).setSwitchIsOpen(1 == value);
                    ((EntryView) viewFinder.getView(R.id.tv_general)).setSwitchIsOpen(0 == value);
                } else {
                    // On failure the switches are not set here; only the server message is shown.
                    showToast(result.getMessage());
                }
            });
        });
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, null, getString(R.string.power_mode_sel));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        //普通模式
        ((EntryView) viewFinder.getView(R.id.tv_general)).setListener(this);
        //省电模式
        ((EntryView) viewFinder.getView(R.id.tv_high_model)).setListener(this);
    }

    @Override
    protected void initData() {
        loadPowerMode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mode_sel;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        deviceInfo = (CameraBean) (getIntent().getSerializableExtra("intent_bean"));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Example: turning tv_general on gives isOpen true and an id test of false, so true == false
     * yields 0, and turning it off yields 1. Turning tv_high_model on yields 1.
     */
    @Override
    public void onChanged(View target, boolean isOpen) {
        // tv_general and tv_high_model both route here and write the same power_save field: the
        // power-save switch writes its new state, the normal-mode switch the opposite.
        setPowerMode(target, "power_save", (isOpen == (target.getId() == R.id.tv_high_model) ? 1 : 0));
    }
}
