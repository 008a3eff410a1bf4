/*
 * Failure screen shown after a device binding attempt, shaped by the "device_type_str" extra.
 * initData swaps the device help section for either the gateway section or the gateway-child
 * section, depending on the type; with an empty type, the device section stays. Each retry button
 * returns to a different step: DeviceScanCodeActivity with the same type, SmartGatewayCfgActivity,
 * or DeviceSonicWaveSendActivity. Cancel and the home icon keep only HomeActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;

public class BindFailActivity extends BaseActivity {

    private CommonNavBar navBar;
    private String deviceType;

    @Override
    protected void initData() {
        deviceType = getIntent().getStringExtra("device_type_str");
        if (!PhoneUtils.isEmpty(deviceType)) {
            // The order of checks decides the section. Gateways come first. Next, I9P-series types
            // that are neither L6PH-series nor the plain LOCK tag also get the gateway section.
            // After that, gateway children, the LOCK tag and L6PH-series types get the child
            // section. A type that matches none keeps the device section.
            if (DeviceType.isGateway(DeviceType.getDeveiceType(deviceType))) {
                viewFinder.setVisible(R.id.in_device, false);
                viewFinder.setVisible(R.id.in_gateway, true);
            }else if(DeviceType.isI9PSeries(DeviceType.getDeveiceType(deviceType))
                    && !DeviceType.isL6PHSeries(DeviceType.getDeveiceType(deviceType))
                    && !DeviceType.LOCK.getDeviceTAG().equals(deviceType)){
                viewFinder.setVisible(R.id.in_device, false);
                viewFinder.setVisible(R.id.in_gateway, true);
            }else if (DeviceType.isGatewayCildDevice(DeviceType.getDeveiceType(deviceType)) ||
                    DeviceType.LOCK.getDeviceTAG().equals(deviceType) ||

                    DeviceType.isL6PHSeries(DeviceType.getDeveiceType(deviceType))) {
                viewFinder.setVisible(R.id.in_device, false);
                viewFinder.setVisible(R.id.in_gateway_child, true);
            }

        }

    }

    @Override
    protected void initView() {
        viewFinder.setOnClickListener(R.id.tv_connect_retry, this);
        viewFinder.setOnClickListener(R.id.tv_connect_cancel, this);
        viewFinder.setOnClickListener(R.id.tv_gateway_retry, this);
        viewFinder.setOnClickListener(R.id.tv_gateway_child_retry, this);
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
                R.drawable.select_btn_nav_icon_home,
                getString(R.string.connection_is_failed));
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClick() {
            @Override
            public void onClickResult(CommonNavBar.NavBarPosition position) {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    finish();
                }
                else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                    ActivityStack.getInstance().finishAllExcept(HomeActivity.class);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_fail;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_connect_retry) {
            // A retry from the device section goes back to scanning for gateways, gateway children
            // and I9P-series types, and otherwise back to the sonic-wave sending step; both
            // branches end by finishing this activity.
            if (DeviceType.isGateway(DeviceType.getDeveiceType(deviceType))
                    || DeviceType.isGatewayCildDevice(DeviceType.getDeveiceType(deviceType))
                    ||DeviceType.isI9PSeries(DeviceType.getDeveiceType(deviceType))) {
                Intent intent = new Intent(this, DeviceScanCodeActivity.class);
                intent.putExtra("device_type_str", deviceType);
                startActivity(intent);
                finish();
            }
            else {
                ActivityStack.getInstance().finishUntil(DeviceSonicWaveSendActivity.class);
            }
            finish();
        }
        else if (v.getId() == R.id.tv_connect_cancel) {
            // Cancel keeps only HomeActivity on the stack.
            ActivityStack.getInstance().finishAllExcept(HomeActivity.class);
        }
        else if (v.getId() == R.id.tv_gateway_retry) {
            // A gateway retry goes back to scanning with the same type string.
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("device_type_str", deviceType);
            startActivity(intent);
            finish();
        }
        else if (v.getId() == R.id.tv_gateway_child_retry) {
            // A child-device retry goes back to the gateway configuration screen.
            ActivityStack.getInstance().finishUntil(SmartGatewayCfgActivity.class);
            finish();
        }
    }


}
