/*
 * Reads a QR code, or an id typed into a dialog, and routes the device setup that follows. In
 * normal mode, routeAfterScan picks the next screen from the gateway extra and the DeviceType set
 * in loadData, and for the I9P-series and gateway types it first asks the server whether the
 * device is online and unbound. Share mode is set when the launching intent's intent_string is
 * SHARE. In that mode the code must hold an underscore-separated second part that passes the
 * phone-number check, and after the user confirms, that part is sent with the device id through
 * shareDeviceName. The camera runs only between onResume and onPause, and decoded codes arrive
 * through handleResult.
 */
package com.welnetra.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.google.zxing.Result;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.AddDeviceDialog;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 设备扫码界面
 */
public class DeviceScanCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Set in loadData from the device_type_str extra and left null when that extra is empty;
     * routeAfterScan, checkDeviceOnline and gotoBindFail read it.
     */
    private DeviceType deviceType; // 设备类型
    private ZXingScannerView scannerView; // 扫码视图
    /**
     * A value of 1 sends codes to SettingGatewayNameActivity and makes the input dialog get 3; any
     * other value, including the default 0, uses the device-type routes and passes 1.
     */
    private int gatewayType; // 网关类型
    private int permissionRequestCode = 1; // 权限请求码
    /**
     * Device that the share request refers to, taken from the intent_device_Id extra.
     */
    private String deviceId;
    /**
     * Set only when intent_string equals SHARE exactly; it changes the nav bar, the tip text and
     * how handleResult reads the code.
     */
    private boolean shareMode = false; // 分享模式

    // 自定义扫码视图
    private class CustomViewFinderView extends ViewFinderView {
        public CustomViewFinderView(Context context) {
            super(context);
            applyViewStyle();
        }

        // 应用视图样式
        private void applyViewStyle() {
            // Border and laser both use the primary color, and the square setting keeps the scan
            // frame square.
            setBorderColor(DeviceScanCodeActivity.this.resources.getColor(R.color.default_colorPrimary));
            setLaserColor(DeviceScanCodeActivity.this.resources.getColor(R.color.default_colorPrimary));
            setSquareViewFinder(true);
        }
    }

    // 跳转到绑定失败界面
    private void gotoBindFail() {
        Intent intent = new Intent(DeviceScanCodeActivity.this, BindFailActivity.class);
        // deviceType is null when no type extra arrived, and in that case no type is passed on.
        if (deviceType != null) {
            intent.putExtra("device_type_str", deviceType.getDeviceTAG());
        }
        startActivity(intent);
        finish();
    }

    // 检查设备是否在线
    public void checkDeviceOnline(String deviceId) {
        registerMediaListener();
        // Looks up the scanned id; registerMediaListener before the request is paired with
        // stopPlayback when the result arrives.
        ApiClient.getInstance().queryDeviceList("DeviceScanCodeActivity",deviceId, NetResult->{
            ApiClient.getInstance().deliverResult(NetResult,apiResult -> {
                stopPlayback();
                if (apiResult == ApiResult.ResultCode.SUCCESS) {
                    String isOnline = MapUtils.getString(NetResult.getResultMap(), "online");
                    String isbind = MapUtils.getString(NetResult.getResultMap(), "bind");
                    // Decision order: any online value other than "1", including a missing one,
                    // goes to BindFailActivity; bind "0" continues setup; "1" and "2" show their
                    // own messages; any other bind value shows a generic failure.
                    if (!"1".equals(isOnline)) {
                        gotoBindFail();
                    } else if ("0".equals(isbind)) {
                        // 是否是智能网关设备
                        if (DeviceType.isGateway(deviceType)) {
                            DeviceBindChecker.getInstance().setDevice(deviceType);
                            Intent intent = new Intent(DeviceScanCodeActivity.this, SelectedSceneActivity.class);
                            intent.putExtra("intent_string", deviceId);
                            intent.putExtra("IS_BIND", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(DeviceScanCodeActivity.this, DeviceNetCfgActivity.class);
                            intent.putExtra("intent_string", deviceId);
                            intent.putExtra("device_type_str", deviceType.getDeviceTAG());
                            startActivity(intent);
                        }
                    } else if ("1".equals(isbind)) {
                        showToast(getString(R.string.bind_fail_tips_1));
                    } else if ("2".equals(isbind)) {
                        showToast(getString(R.string.bind_fail_tips_2));
                    } else {
                        showToast(getString(R.string.bind_fail));
                    }
                } else {
                    showToast(apiResult.getMessage());
                }
            });
        });
    }

    @Override
    protected void initStatusBar() {
        setStatusBarColor(R.color.color_white);
        // shareMode, decided here, is read later by initView and handleResult.
        deviceId = getIntent().getStringExtra("intent_device_Id");
        String value = getIntent().getStringExtra("intent_string");
        if (!PhoneUtils.isEmpty(value)) {
            if ("SHARE".equals(value)) {
                shareMode = true;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_scan_code;
    }

    @Override
    protected void initView() {
        // Defaults to 0 when the extra is absent, which selects the device-type routes.
        gatewayType = getIntent().getIntExtra("gateway",0);
        CommonNavBar navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        // Share mode builds the bar with an empty right text instead of the edit icon and shows
        // the share tip; in normal mode the edit icon opens showInputDialog.
        if (shareMode) {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back,"",getString(R.string.camera_scan));
            ViewFinder.setVisible(R.id.tv_share_tips,true);
        }else{
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_edit,
                    getString(R.string.camera_scan));
        }

        navBar.setOnNavBarClick((navBarPosition) -> {
            switch (navBarPosition) {
                case RIGHT_FIRST:
                    showInputDialog();
                    break;
                case LEFT_FIRST:
                    finish();
                    break;
            }
        });

        //Android6.0 权限请求
        if (Build.VERSION.SDK_INT > 22 && !hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, permissionRequestCode);
        }
        RelativeLayout qrcode_fl = (RelativeLayout) ViewFinder.getView(R.id.QRCode_FL);

        // 初始化扫码视图
        scannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        scannerView.setAutoFocus(true);
        scannerView.setLaserEnabled(true);
        qrcode_fl.addView(scannerView);
    }

    @Override
    protected void loadData() {
        String typeStr = getIntent().getStringExtra("device_type_str");
        LogUtils.d("场景选择页DeviceType设置前：tyStr=" + typeStr);
        if (!PhoneUtils.isEmpty(typeStr)) {
            // Stores the resolved type in DeviceBindChecker as well, so later screens see the same
            // type.
            deviceType = DeviceType.getDeveiceType(typeStr);
            DeviceBindChecker.getInstance().setDevice(deviceType);
        }
    }

    private void showInputDialog() {
        // gatewayType 1 passes 3 to the dialog; any other value passes 1.
        int st = gatewayType == 1 ? 3 : 1;
        new AddDeviceDialog(DeviceScanCodeActivity.this, st, false,
                (dialog, deviceId) -> {
                    // The lambda's deviceId is the typed id, not the field of the same name. An
                    // invalid id keeps the dialog open with a hint, while a valid one is routed
                    // like a scanned code and both the dialog and the screen close.
                    if (DeviceBindChecker.getInstance().isValidDeviceId(deviceId)) {
                        routeAfterScan(deviceId);
                        dialog.dismiss();
                        finish();
                    } else
                        showToast(getString(R.string.input_ID));
                });
    }

    @Override
    public void onClick(View v) {

    }

    //Android6.0权限请求结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground and restarted in
        // onResume.
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set before startCamera so that the first decoded code reaches
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }


    // 二维码扫描结果回调
    @Override
    public void handleResult(Result result) {
        // Empty decoded text is treated as unreadable and re-arms the scanner after a delay
        // instead of closing the screen.
        if (!PhoneUtils.isEmpty(result.getText())) {
            if (shareMode){
                // Splits the trimmed text on underscores and uses the second part; for example
                // "X_Y_Z" gives "Y" and ignores "Z", while text with no underscore gives one part
                // and is rejected.
                String[] split = result.getText().trim().split("_");
                if (split.length < 2) { //扫描的二维码格式不正确
                    showToast(getString(R.string.scan_error_tips));
                    finish();
                    return;
                }
                String shareCode = split[1];
                // The part must be non-empty and pass the phone-number check; otherwise the user
                // sees the error and the screen closes.
                if (!PhoneUtils.isEmpty(shareCode) && PhoneUtils.isPhoneNumber(shareCode)){
                    showShareConfirm(shareCode);
                }else{
                    showToast(getString(R.string.scan_error_tips));
                    finish();
                }
            }else{
                // 处理扫描结果
                routeAfterScan(result.getText().trim());
                // Closes after routing, so going back from the next screen skips the scanner.
                finish();
            }
        } else {
            rescanDelayed();
        }
    }

    // 根据扫描result进行路由
    private void routeAfterScan(String code){
        // The gateway flag is checked first, so it wins over any device type.
        if (gatewayType == 1) {
            Intent intent = new Intent(DeviceScanCodeActivity.this,
                    SettingGatewayNameActivity.class);
            intent.putExtra("mac_id", code);
            startActivity(intent);
        } else if (DeviceType.isI9PSeries(deviceType) || DeviceType.isGateway(deviceType)) {
            // 用于检测设备绑定状态
            checkDeviceOnline(code);
        } else {
            // All other types go straight to scene selection with the code as intent_string.
            Intent intent = new Intent(DeviceScanCodeActivity.this, SelectedSceneActivity.class);
            intent.putExtra("intent_string", code);
            intent.putExtra("IS_BIND", true);
            startActivity(intent);
        }
    }

    //二维码扫描内容不合法，延时重新扫描
    private void rescanDelayed() {
        // After a decode, ZXingScannerView delivers no further results until resumeCameraPreview
        // is called, which happens here after 2000 ms.
        new Handler().postDelayed(() -> scannerView.resumeCameraPreview(this), 2000);
    }

    private void showShareConfirm(String shareCode){
        // The message embeds the scanned share code; the right button sends the request and any
        // other button cancels.
        DialogHelper.getInstance().showConfirmMessage(DeviceScanCodeActivity.this, getResources().getString(R.string.share_content_tips, shareCode),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure),Boolean.FALSE,
                (DialogHelper.ButtonType bType) -> {
                    if (bType == DialogHelper.ButtonType.RIGHT) {
                        unshareDevice(shareCode);
                    } else {
                        // Cancelling closes the screen without sending anything.
                        stopPlayback();
                        finish();
                    }
                }
        );
    }

    private void unshareDevice(String shareCode){
        registerMediaListener();

        // Sends the device id with the scanned share code. Success closes the screen, while
        // failure keeps it open and re-arms the scanner so another code can be tried.
        ApiClient.getInstance().shareDeviceName("DeviceScanCodeActivity",deviceId,shareCode,null,0,NetResult->{
            ApiClient.getInstance().deliverResult(NetResult,apiResult -> {
                stopPlayback();
                if (apiResult==ApiResult.ResultCode.SUCCESS) {
                    showToast(apiResult.getMessage());
                    finish();
                }else{
                    showToast(apiResult.getMessage());
                    rescanDelayed();
                }
            });
        });
    }


}
