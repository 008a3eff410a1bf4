/*
 * Edits the emergency phone number of the camera passed as "intent_bean". The nav bar save action
 * checks the input and writes it to the device field emergency_tel. On success it returns the
 * number in the "MOBILE" extra with RESULT_OK and closes the page; on failure it shows a toast and
 * the page stays open.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

/**
 * @描述 输入框页面
 */
public class InputActivity extends BaseActivity {
    private CommonNavBar navBar;
    private CameraBean cameraBean;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_input;
    }

    @Override
    protected void initViews() {
        // Read here rather than in parseIntent; submitInput needs it for the camera id.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.pressing_phone));
        navBar.setOnNavBarClick(navPosition -> {
            if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Back also returns RESULT_OK, but with no intent, so the caller gets no MOBILE
                // extra.
                setResult(Activity.RESULT_OK);
                finish();
            } else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                String phone = viewFinder.getText(R.id.et_input).toString();
                // Empty input shows the input hint as a toast and sends nothing.
                if (StringChecks.isEmptyOrNullString(phone)) {
                    showToastRes(R.string.input_phone_code);
                    return;
                } else {
                    submitInput("emergency_tel", phone);
                }
            }
        });
        viewFinder.setHint(R.id.et_input, getString(R.string.input_phone_code));
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {

    }

    private void submitInput(final String setStr, final String targetValue) {
        // Paired with stopPlayback, which is called inside the result handler before success or
        // failure is checked.
        registerMediaListener();
        ApiClient.getInstance().updateDeviceField("InputActivity", cameraBean.getCameraId(), setStr, targetValue, entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                stopPlayback();
                if (code == ApiResult.ResultCode.SUCCESS) {
                    Intent intent = new Intent();
                    // Returns the exact text that was written, so the caller can show it without
                    // reading it back.
                    intent.putExtra("MOBILE", targetValue);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showToast(code.getMessage());
                }
            });
        });
    }

}
