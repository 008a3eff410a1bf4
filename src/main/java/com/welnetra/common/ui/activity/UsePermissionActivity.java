/*
 * One two-choice screen reused for four settings, chosen by USE_FUNCTION_INDEX: share permission
 * (0), picture rotation (1), detection hours (2) and door curtain direction (3). initView sets the
 * title and the two row texts for that setting, and initData reads the device extras and marks the
 * starting choice. Tapping a row sets usePermission to true for the first row and false for the
 * second, then sends it in the form that setting needs. The value is returned as
 * USE_PERMISSION_INDEX when the user leaves by the back key or the nav back icon.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 使用权限
 */
public class UsePermissionActivity extends BaseActivity {
    /**
     * Read from the intent_string extra; settings 1 and 3 read ids from it, so it must be present
     * for them.
     */
    private CameraBean deviceBean;
    private int functionIndex;

    /**
     * True while the first row is chosen; it starts from the caller's USE_PERMISSION_INDEX, which
     * defaults to true.
     */
    private boolean usePermission;
    /**
     * Sent with deviceId in the share request of setting 0; it defaults to 0 when absent.
     */
    private int shareUid;
    private String deviceId;

    @Override
    protected void initData() {
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_string");
        deviceId = getIntent().getStringExtra("intent_device_Id");
        shareUid = getIntent().getIntExtra("share_uid", 0);
        usePermission = getIntent().getBooleanExtra("USE_PERMISSION_INDEX", true);
        // Marks the starting row before any tap.
        refreshPermissionIcons(usePermission);
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        functionIndex = getIntent().getIntExtra("USE_FUNCTION_INDEX", -1);
        // An index outside 0 to 3 keeps the layout's own texts and leaves the title unset.
        if (functionIndex == 0) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.use_permission));
            viewFinder.setText(R.id.tv_only_see, getString(R.string.only_see));
            viewFinder.setText(R.id.manage_devices, getString(R.string.manage_devices));
            viewFinder.setVisible(R.id.tv_tips, true);
        } else if (functionIndex == 1) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.frame_turn));

            SpannableStringBuilder frontTitle = new SpannableStringBuilder(getString(R.string.face_front));
            ForegroundColorSpan firstSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_text));
            ForegroundColorSpan secondSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.second_text_color));
            // Fixed character ranges color the first four characters as main text and the rest as
            // secondary text. face_front must be at least 8 characters and face_down at least 10,
            // or setSpan throws IndexOutOfBoundsException.
            frontTitle.setSpan(firstSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            frontTitle.setSpan(secondSpan, 4, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewFinder.setText(R.id.tv_only_see, frontTitle);
            SpannableStringBuilder downTitle = new SpannableStringBuilder(getString(R.string.face_down));
            ForegroundColorSpan firstDownSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_text));
            ForegroundColorSpan secondDownSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.second_text_color));
            downTitle.setSpan(firstDownSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            downTitle.setSpan(secondDownSpan, 4, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewFinder.setText(R.id.manage_devices, downTitle);
            viewFinder.setVisible(R.id.tv_tips, false);
        } else if (functionIndex == 2) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.detection_hours));
            viewFinder.setText(R.id.tv_only_see, getString(R.string.day_detection));
            viewFinder.setText(R.id.manage_devices, getString(R.string.custom_detection));
            viewFinder.setVisible(R.id.tv_tips, false);
        } else if (functionIndex == 3) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.door_curtain_tips));
            viewFinder.setText(R.id.tv_only_see, getString(R.string.door_curtain_dir_tips1));
            viewFinder.setText(R.id.manage_devices, getString(R.string.door_curtain_dir_tips2));
            viewFinder.setVisible(R.id.tv_tips, false);
        }
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                Intent intent = new Intent();
                // Nav back and the hardware back key return the same result, so the caller gets
                // the last choice either way.
                intent.putExtra("USE_PERMISSION_INDEX", usePermission);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        viewFinder.setOnClickListener(R.id.tv_only_see, this);
        viewFinder.setOnClickListener(R.id.manage_devices, this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_use_permission;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_only_see) {
            // usePermission changes before any request is sent, so in setting 2, which sends
            // nothing, a tap only updates the value returned on exit.
            usePermission = true;
        } else if (id == R.id.manage_devices) {
            usePermission = false;
        }
        if (functionIndex == 0) {
            // Without a device id the choice is only shown locally. With one, the second row is
            // sent as permission 1 and the first row as 0.
            if (StringChecks.isEmptyOrNullString(deviceId)) {

                refreshPermissionIcons(usePermission);
            } else {

                saveSharePermission(!usePermission ? 1 : 0);
            }
        } else if (1 == functionIndex) {

            // The first row sends video_direction "0" and the second sends "3".
            setRotateDirection(id == R.id.tv_only_see ? "0" : "3");
        } else if (3 == functionIndex) {

            // The second row sets the child device's reverse attribute to 1, and the first sets it
            // to 0.
            setReverseDirection(deviceBean.getChildDeviceId(), "reverse", !usePermission ? 1 : 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled: it returns the choice and consumes the key,
        // while repeated events go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveSharePermission(int permission) {
        // On success the icons follow the value sent, where 0 means the first row, and the screen
        // closes; on failure the server message is shown in a toast.
        ApiClient.getInstance().shareWithPermission("UsePermissionActivity", deviceId, shareUid, permission, (NetEntity entity) -> {
            ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode result) -> {
                if (result == ApiResult.ResultCode.SUCCESS) {
                    refreshPermissionIcons(permission == 0);
                    finish();
                } else {
                    ToastUtils.show(result.getMessage());
                }
            });
        });
    }

    /**
     * The parameter shadows the field. The tick drawable goes on exactly one row and is cleared
     * from the other.
     */
    private void refreshPermissionIcons(boolean usePermission) {
        if (usePermission) {
            viewFinder.setDrawable(R.id.tv_only_see, getDrawable(R.drawable.equipment_icon_select));
            viewFinder.setDrawable(R.id.manage_devices, null);
        } else {
            viewFinder.setDrawable(R.id.tv_only_see, null);
            viewFinder.setDrawable(R.id.manage_devices, getDrawable(R.drawable.equipment_icon_select));
        }
    }

    /**
     * 设置门窗帘方向
     */
    private void setReverseDirection(String childDeviceId, String attributeKey, int attributeVal) {
        // registerMediaListener is paired with stopPlayback, which runs once the result is
        // delivered, whether or not it succeeded.
        registerMediaListener();
        ApiClient.getInstance().setDeviceAttribute("UsePermissionActivity", childDeviceId, attributeKey, String.valueOf(attributeVal), (NetEntity entity) -> {
            ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode result) -> {
                stopPlayback();
                if (result == ApiResult.ResultCode.SUCCESS) {
                    // The tick moves only on success; otherwise the message is shown in a toast.
                    refreshPermissionIcons(usePermission);
                } else {
                    showToast(result.getMessage());
                }
            });
        });
    }

    /**
     * 摄像头旋转角度
     */
    private void setRotateDirection(String index) {
        registerMediaListener();
        String cmd = CommandBuilder.setSimpleField("video_direction", index);
        // Sends the single-field command to the camera id; here stopPlayback runs before the
        // result is checked.
        ApiClient.getInstance().uploadDeviceData("SettingRotateDialog", deviceBean.getCameraId(), cmd, (NetEntity entity) -> {
            stopPlayback();
            ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode result) -> {
                if (result == ApiResult.ResultCode.SUCCESS) {
                    refreshPermissionIcons(usePermission);
                } else {

                    ToastUtils.show(result.getMessage());
                }
            });
        });
    }
}
