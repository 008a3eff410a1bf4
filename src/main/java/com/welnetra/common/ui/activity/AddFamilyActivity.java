/*
 * Shares a device with a family member. The user enters a phone number as the account name and an
 * optional nickname, picks a use permission, and submits. The device arrives as a CameraBean in
 * the intent_string extra, and some device series hide the permission row. The permission is
 * chosen in UsePermissionActivity, opened for result with request code 1 and read back in
 * onActivityResult into onlySee. That field also sets the row's text. On submit the name must be
 * non-empty and a phone number before shareDeviceName is called.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.db.DevicePwdDao;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.Map;

/**
 * 添加家庭成员
 */
public class AddFamilyActivity extends BaseActivity {
    public static final String TAG = AddFamilyActivity.class.getName();
    /**
     * true means view-only and false means device management; the page starts as view-only.
     */
    private boolean onlySee = true;
    private CameraBean device;

    /**
     * Sends the share request under TAG. The result code's message is toasted either way, and only
     * success finishes the page.
     */
    private void submitFamily(String userName, String userNick) {
        registerMediaListener();
        // Maps onlySee to the API flag; e.g. onlySee true sends 0, false sends 1.
        int bUseAuth = 1;
        if (onlySee) {
            bUseAuth = 0;
        }
        ApiClient.getInstance().shareDeviceName(TAG, device.getCameraId(), userName, userNick, bUseAuth, entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
            stopPlayback();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                showToast(resultCode.getMessage());
                finish();
            } else {
                showToast(resultCode.getMessage());
            }
        }));
    }

    @Override
    protected void initData() {

        // Expects a CameraBean under this key; without it, cameraBean is null and the type checks
        // below throw.
        CameraBean cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_string");
        device = cameraBean;
        // 这些系列设备没有使用权限模块
        if (DeviceType.isI9MAX(cameraBean.getDeviceType())
                || DeviceType.isSocketSeries(cameraBean.getDeviceType())
                || DeviceType.isLampSeries(cameraBean.getDeviceType())
                || DeviceType.isI10MSeries(cameraBean.getDeviceType())
        ) {
            viewFinder.setVisible(R.id.ev_use_permission, false);
        }

        Map<String, Object> deviceMap = new DevicePwdDao(AddFamilyActivity.this).queryDevice(cameraBean.getCameraId());
        if (deviceMap != null && !"".equals(MapUtils.getString(deviceMap, "devicePwd"))) {
            String devPwd = MapUtils.getString(deviceMap, "devicePwd");
        }

        ((EntryView) viewFinder.getView(R.id.ev_use_permission))
                .setRightText(getString(onlySee ? R.string.only_see : R.string.manage_devices));
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.add_family));
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                AndroidUtils.hideKeyboard(AddFamilyActivity.this);
                finish();
            }
        });
        viewFinder.setOnClickListener(R.id.ev_use_permission, this);

        ((EntryView) viewFinder.getView(R.id.ev_user_name)).setGravity(Gravity.START |
                Gravity.CENTER_VERTICAL);
        ((EntryView) viewFinder.getView(R.id.ev_user_nick)).setGravity(Gravity.START |
                Gravity.CENTER_VERTICAL);
        ((EntryView) viewFinder.getView(R.id.ev_user_nick)).setInputLength(16);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_fanily;
    }

    @Override
    protected void setupWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(resultCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // Falls back to view-only when the result carries no flag.
            onlySee = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
            ((EntryView) viewFinder.getView(R.id.ev_use_permission))
                    .setRightText(getString(onlySee ? R.string.only_see : R.string.manage_devices));
        }
    }

    @Override
    public void onClick(View v) {
        // The name is checked for emptiness, then for phone format; each failure shows a toast and
        // returns before any request.
        if (v.getId() == R.id.add_family_btn) {
            String userName = ((EntryView) viewFinder.getView(R.id.ev_user_name)).getEditText();
            String userNick = ((EntryView) viewFinder.getView(R.id.ev_user_nick)).getEditText();
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.show(getResources().getString(R.string.login_name));
                return;
            }
            boolean isPhone = PhoneUtils.isPhoneNumber(userName);
            if (!isPhone) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }

            submitFamily(userName, userNick);
        } else if (v.getId() == R.id.ev_use_permission) {
            Intent intent = new Intent(AddFamilyActivity.this, UsePermissionActivity.class);
            // The current choice is sent along and returns under the same key, which
            // onActivityResult reads.
            intent.putExtra("USE_FUNCTION_INDEX", 0);
            intent.putExtra("USE_PERMISSION_INDEX", onlySee);
            // Request code 1 is the one onActivityResult checks before reading the choice.
            startActivityForResult(intent, 1);
        }
    }
}
