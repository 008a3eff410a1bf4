/*
 * Shows a lock device's emergency phone number and its force_finger_cnt and force_password_cnt
 * values, and opens an editor for each. readIntent takes the device and an optional sensor id, and
 * onResume loads the values through loadStressConfig. onClick starts InputActivity or
 * StressActivity for a result. onActivityResult then either shows the returned phone number
 * directly or fetches the counts again after a StressActivity edit.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class OpenLockCallActivity extends BaseActivity {
    private CameraBean bean;
    private CommonNavBar navBar;
    private String sensorId;
    /**
     * Passed as the request tag to queryDeviceSetting.
     */
    private String className = OpenLockCallActivity.class.getName();

    private void loadStressConfig() {
        registerMediaListener();
        ApiClient.getInstance().queryDeviceSetting(className, bean.getCameraId(), entity ->
                ApiClient.getInstance().deliverResult(entity, result -> {
                    stopPlayback();
                    if (result == ApiResult.ResultCode.SUCCESS) {
                        String phone = MapUtils.getString(entity.getResultMap(), "emergency_tel");
                        // Each count is placed into the unit_ones format string before it is
                        // shown.
                        String fingerCnt = MapUtils.getString(entity.getResultMap(), "force_finger_cnt");
                        String passwordCnt = MapUtils.getString(entity.getResultMap(), "force_password_cnt");
                        ((EntryView) viewFinder.getView(R.id.ev_pressing_phone)).setRightText(phone);
                        ((EntryView) viewFinder.getView(R.id.et_stress_finger)).setRightText(getString(R.string.unit_ones, fingerCnt));
                        ((EntryView) viewFinder.getView(R.id.et_stress_password)).setRightText(getString(R.string.unit_ones, passwordCnt));
                    } else {
                        showToast(result.getMessage());
                    }
                }));
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, null, getString(R.string.open_lock_alert));
        navBar.setOnNavBarClick(pos -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        viewFinder.setOnClickListener(R.id.ev_pressing_phone, this);
        viewFinder.setOnClickListener(R.id.et_stress_finger, this);
        viewFinder.setOnClickListener(R.id.et_stress_password, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_lock_call;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        bean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        // Optional; it is forwarded to StressActivity only when it is non-empty.
        sensorId = getIntent().getStringExtra("intent_sensor_id");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor changes nothing on this screen.
        if (resultCode != RESULT_OK) return;

        // Code 100 is the phone editor, whose "MOBILE" extra is shown at once. Code 101 comes from
        // either StressActivity screen, after which the counts are fetched again.
        if (requestCode == 100) {
            if (data != null) {
                String phone = data.getStringExtra("MOBILE");
                ((EntryView) viewFinder.getView(R.id.ev_pressing_phone)).setRightText(phone);
            }
        } else if (requestCode == 101) {
            if (bean != null) {
                loadStressConfig();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps so that one editor is not opened twice.
        if (AndroidUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.ev_pressing_phone) {
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("intent_bean", bean);
            startActivityForResult(intent, 100);
        } else if (id == R.id.et_stress_finger) {
            Intent intent = new Intent(this, StressActivity.class);
            intent.putExtra("intent_bean", bean);
            // TYPE 0 edits the finger count, and TYPE 1 below edits the password count.
            intent.putExtra("TYPE", 0);
            if (!StringChecks.isEmptyOrNullString(sensorId)) {
                intent.putExtra("intent_sensor_id", sensorId);
            }
            startActivityForResult(intent, 101);
        } else if (id == R.id.et_stress_password) {
            Intent intent = new Intent(this, StressActivity.class);
            intent.putExtra("intent_bean", bean);
            intent.putExtra("TYPE", 1);
            if (!StringChecks.isEmptyOrNullString(sensorId)) {
                intent.putExtra("intent_sensor_id", sensorId);
            }
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bean is null when the intent carried none, and then no request is made.
        if (bean != null) {
            loadStressConfig();
        }
    }

    @Override
    protected void initData() {

    }
}
