/*
 * Renames a device, or during binding names a new one, and returns the accepted name to the
 * caller. initData branches on IS_BIND. In bind mode it sends the phone's time zone to the device
 * given by mac_id and leaves deviceBean null. Otherwise it loads the camera from the intent, shows
 * its picture and prefills its current name. The text watcher strips disallowed characters as the
 * user types. submitName checks the trimmed name, calls the rename API and, on success, finishes
 * with the name as the intent_string result.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改设备名称
 */
public class DeviceUpdateNameActivity extends BaseActivity implements TextWatcher {

    private static final String logTag = DeviceUpdateNameActivity.class.getName();

    private EditText nameEdit;

    private boolean isBind;

    private CameraBean deviceBean;
    private String macId;

    /**
     * Removes every character that is not an ASCII letter, an ASCII digit or a CJK ideograph from
     * U+4E00 to U+9FA5, then trims; for example, "Cam-1 front" becomes "Cam1front".
     */
    public static String filterName(String str) {
        String regExp = "[^a-zA-Z0-9\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_update_name;
    }

    @Override
    protected void initData() {
        isBind = getIntent().getBooleanExtra("IS_BIND", false);
        macId = getIntent().getStringExtra("mac_id");
        if (isBind) {//绑定设置时区
            String timeZone = AndroidUtils.getTimeZone();
            // An empty time zone skips the request, so binding continues without a zone being
            // sent.
            if (TextUtils.isEmpty(timeZone)) return;
            LogUtils.debug("当前时区", timeZone);
            TimeZone tm = TimeZone.getDefault();
            int index = timeZone.contains("+") ? timeZone.indexOf("+") : timeZone.indexOf("-");
            String gmt = timeZone.substring(index, timeZone.length());
            // Appends -1-1 when the default zone uses daylight time and -0-0 otherwise; for
            // example, GMT+08:00 without daylight time becomes GMT+08:00-0-0. The reply goes to an
            // empty handler and is ignored.
            ApiClient.getInstance().setDeviceCity("setZone", macId, timeZone + (tm.useDaylightTime() ? "-1-1" : "-0-0"),
                    result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                    }));
        } else {
            // Outside bind mode the camera bean comes from the intent_string extra; the rename
            // target and the name updates below depend on it being set.
            deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_string");
            if (PhoneUtils.isEmpty(deviceBean.getCameraId())) {
                logMessage(getString(R.string.UUID_empty));
            }
            if (!PhoneUtils.isEmpty(deviceBean.getPic()))
                ImageLoader.loadDefaultLogoImage(((ImageView) viewFinder.getView(R.id.DeviceUpdateName_Img)), deviceBean.getPic());
            // Prefers the child device's name when the bean has a child device type; a name extra,
            // when present, overwrites either one.
            nameEdit.setText(deviceBean.getChildDeviceType() == null ? deviceBean.getCameraName() : deviceBean.getChildDeviceType().getCameraName());
            if (getIntent().hasExtra("name")) {
                nameEdit.setText(getIntent().getStringExtra("name"));
            }
        }
    }

    @Override
    protected void initView() {
        CommonNavBar mCommonNavBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        mCommonNavBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.camera_scan_set_camera_name));
        mCommonNavBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                ActivityStack.getInstance().returnToActivity(HomeActivity.class);
            }
        });
        viewFinder.setOnClickListener(R.id.DeviceUpdateName_Sure, this);

        nameEdit = (EditText) viewFinder.getView(R.id.DeviceUpdateName_Name);
        nameEdit.addTextChangedListener(this);
    }

    @Override
    protected void initStatusBar() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 设置设备名称
     */
    public void submitName(boolean isBind, String name) {
        String co = filterName(name);
        // Empty input shows the device toast. Input that filtering would change shows the input
        // error, so only names made entirely of allowed characters reach the server.
        if (PhoneUtils.isEmpty(name)) {
            showToast(getString(R.string.device_toast));
        } else if (!name.equals(co)) {
            ToastUtils.show(getString(R.string.input_error));
        } else {

            DialogHelper.getInstance().showLoadingDialog(this);

            // In bind mode the rename targets the mac id; otherwise the child device id when one is
            // set, else the camera id.
            ApiClient.getInstance().renameDevice(logTag, deviceBean == null ? macId : TextUtils.isEmpty(deviceBean.getChildDeviceId()) ? deviceBean.getCameraId() : deviceBean.getChildDeviceId(), name,
                    result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                        // The loading dialog is dismissed for every result code before branching,
                        // so a failure or any other code never leaves it on screen.
                        DialogHelper.getInstance().dismissDialog();
                        switch (resultCode) {
                            case SUCCESS:
                                // In bind mode there is no bean to update, so only the result
                                // intent carries the new name back.
                                if (deviceBean != null && deviceBean.getChildDeviceType() == null) {
                                    deviceBean.setCameraName(name);
                                } else if (deviceBean != null) {
                                    deviceBean.getChildDeviceType().setCameraName(name);
                                }

                                Intent data = new Intent();
                                data.putExtra("intent_string", name);
                                setResult(RESULT_OK, data);
                                finish();
                                break;
                            case FAIL:
                                showToast(resultCode.getMessage());
                                break;
                            default:
                                break;
                        }
                    }));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.DeviceUpdateName_Sure) {
            // Trimming here means leading and trailing spaces never count against the filter check
            // in submitName.
            String name = nameEdit.getText().toString().trim();
            submitName(isBind, name);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String key = nameEdit.getText().toString();
        String co = filterName(key);
        // setText fires this watcher again, but the second pass sees text that already equals its
        // filtered form and stops, so it does not loop. The cursor is moved to the end because
        // setText resets the selection; an empty result skips setSelection.
        if (!key.equals(co)) {
            nameEdit.setText(co);
            if (co.length() > 0) {
                nameEdit.setSelection(co.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
