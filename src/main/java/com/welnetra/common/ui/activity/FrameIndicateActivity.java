/*
 * Shows two settings of one camera, which is passed as a CameraBean under "intent_string": which
 * way the picture faces, and an indicator light switch on A5, Q1, Q1P, Q2, QT2 and Q2P devices.
 * initIntent stores the bean, initView builds the screen, and initData asks the device for both
 * values, with each answer updating its entry. The facing entry opens UsePermissionActivity with
 * the current choice and takes the new one back through request code 1. The light switch uploads
 * its new state as soon as it is flipped.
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
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;
import com.norbenia.projectframe.util.ToastUtils;

public class FrameIndicateActivity extends BaseActivity implements EntryView.SwitchListener {

    private CommonNavBar navBar;

    private CameraBean deviceInfo;

    /**
     * True means front facing; it starts false, so the entry reads face_down until a value
     * arrives.
     */
    private boolean frontFacing;

    @Override
    protected void initData() {
        loadFrameDirection();
        loadLightSwitch();
    }

    @Override
    protected void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.DeviceInfoActivity_text_up_01));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST)
                finish();
        });
        if (deviceInfo.getDeviceType().equals(DeviceType.A5) || deviceInfo.getDeviceType().equals(DeviceType.Q1)
                || deviceInfo.getDeviceType().equals(DeviceType.Q1P) || deviceInfo.getDeviceType().equals(DeviceType.Q2)
                || deviceInfo.getDeviceType().equals(DeviceType.QT2) || deviceInfo.getDeviceType().equals(DeviceType.Q2P)) {
            viewFinder.setVisible(R.id.ev_indicate, true);

        }
        viewFinder.setClickListener(R.id.ev_frame_turn, this);
        EntryView evIndicate = viewFinder.getView(R.id.ev_indicate);
        evIndicate.setListener(this);
    }

    private void loadFrameDirection() {
        String param = CommandBuilder.getSimpleField("video_direction");
        // Sends the getSimpleField query for video_direction through setDeviceData and reads the
        // value back from the result map.
        ApiClient.getInstance().setDeviceData("FrameIndicateActivity", deviceInfo.getCameraId(), param, entity -> ApiClient.getInstance().deliverResult(entity, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                String videoDirection = MapUtils.getValue(entity.getResultMap(), "video_direction");
                // "0" means front facing and "3" facing down; any other value keeps the current
                // flag, while the label is still rewritten from it.
                if ("0".equals(videoDirection)) {
                    frontFacing = true;
                } else if ("3".equals(videoDirection)) {
                    frontFacing = false;
                }
                EntryView evFrameTurn = viewFinder.getView(R.id.ev_frame_turn);
                evFrameTurn.setRightText(getString(frontFacing ? R.string.face_front : R.string.face_down));
            }
        }));
    }

    private void loadLightSwitch() {
        String param = CommandBuilder.getSimpleField("light_switch");
        ApiClient.getInstance().setDeviceData("FrameIndicateActivity", deviceInfo.getCameraId(), param, entity -> ApiClient.getInstance().deliverResult(entity, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                String lightSwitch = MapUtils.getValue(entity.getResultMap(), "light_switch");
                EntryView evIndicate = viewFinder.getView(R.id.ev_indicate);
                // Any value other than "0" shows the switch as on, so "1" shows it on.
                evIndicate.setSwitchIsOpen(!lightSwitch.equals("0"));
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_frame_indicate;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initIntent() {
        super.initIntent();
        // initView and initData both read deviceInfo, so it has to be stored here before they run.
        deviceInfo = (CameraBean) getIntent().getSerializableExtra("intent_string");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 1) {
            // A missing extra counts as front facing.
            frontFacing = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
            EntryView evFrameTurn = viewFinder.getView(R.id.ev_frame_turn);
            evFrameTurn.setRightText(getString(frontFacing ? R.string.face_front : R.string.face_down));
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ev_frame_turn) {
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 1);
            // Passes function index 1 with the current facing flag; the answer comes back in
            // onActivityResult under the same extra name.
            intent.putExtra("USE_PERMISSION_INDEX", frontFacing);
            intent.putExtra("intent_string", deviceInfo);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onChanged(View view, boolean select) {
        int vId = view.getId();
        if (vId == R.id.ev_indicate) {
            EntryView evIndicate = viewFinder.getView(R.id.ev_indicate);
            // The switch shows the new state before the request is sent and is left as it is
            // whatever the result; only a toast reports the outcome.
            evIndicate.setSwitchIsOpen(select);
            registerMediaListener();
            // Turning it on sends 1, and turning it off sends 0.
            String param = CommandBuilder.setSimpleField("light_switch", select ? 1 : 0);
            ApiClient.getInstance().uploadDeviceData("FrameIndicateActivity", deviceInfo.getCameraId(), param, entity -> ApiClient.getInstance().deliverResult(entity, result -> {
                stopPlayback();
                ToastUtils.show(result.getMessage());
            }));
        }
    }
}
