/*
 * Shows the preparation step for adding a wireless sensor, then hands over to gateway
 * configuration. initView reads the device type chosen earlier from DeviceBindChecker and shows
 * its tip text and first-step image. The button starts SmartGatewayCfgActivity with the incoming
 * device_id and the type's tag.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 设备 加载 动画
 */
public class DeviceWirelessAddFirstActivity extends BaseActivity {

    private DeviceType deviceType;

    public DeviceWirelessAddFirstActivity() {
        new MediaPlayer();
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initView() {
        CommonNavBar mCommonNavBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        mCommonNavBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.prepare_sensor));
        mCommonNavBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                ActivityStack.getInstance().returnToActivity(HomeActivity.class);
            }
        });
        // Without a device type the method returns before the tip, the image and the button
        // listener are set, so the button then does nothing.
        deviceType = DeviceBindChecker.getInstance().getDevice();
        if (deviceType == null) {
            logMessage("deviceType 不能为空");
            return;
        }

        // The click is handled in onClick, which needs deviceType for the tag, which is why it is
        // registered only after the null check.
        viewFinder.setOnClickListener(R.id.WDevice_GLW, this);
        viewFinder.setText(R.id.tv_device_tips, getString(deviceType.getSecondStepText()));
        viewFinder.setImageRes(R.id.iv_sensor_image, (deviceType.getFirstStepGif()));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wirelessdevice_addfirst;
    }

    @Override
    protected void initStatusBar() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.WDevice_GLW) {
            Intent intent = new Intent(DeviceWirelessAddFirstActivity.this, SmartGatewayCfgActivity.class);
            // device_id is passed on unchanged from this screen's own intent, so it is null here
            // if the caller did not supply it.
            intent.putExtra("device_id", getIntent().getStringExtra("device_id"));
            intent.putExtra("device_type", deviceType.getDeviceTAG());
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
