/*
 * Scans a device QR code with the camera and passes the decoded text on as a device UUID for
 * binding. initView builds the nav bar and adds a FramedScannerView to QRCode_FL. onResume
 * registers this activity as the result handler and starts the camera, and onPause stops it, so
 * initView must run before either. A non-empty result opens DeviceUpdaeNameActivity and trims the
 * activity stack, while an empty one resumes the preview after a delay.
 */
package device.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.PhoneUtils;
import com.google.zxing.Result;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;
import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler;

/**
 * 描述：二维码扫描
 *
 */

public class QRCodeScanActivity extends BaseActivity implements ResultHandler {
    private static final String TAG = QRCodeScanActivity.class.getName();
    private ZXingScannerView scannerView;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode_scan;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = viewHolder.getView(R.id.QRCode_NavBar);
        navBar.setRightIconAndTitle(R.drawable.selector_bg_input_qrcode, getString(R.string.GetCodeByInput_text_02));
        // The right button replaces the scanner with manual code entry and finishes this screen,
        // so Back does not return to it; the left button just closes.
        navBar.setOnNavBarClick(action -> {
            //输入二维码
            if (action == NavBarPosition.RIGHT_FIRST) {
                viewHolder.startActivity(this, GetCodeByInput.class);
                finish();
            } else if (action == NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        RelativeLayout QRCode_FL = viewHolder.getView(R.id.QRCode_FL);
        // The activity is passed twice: once as the owner handed to the view finder and once as
        // the Context.
        scannerView = new FramedScannerView(this, this);
        //开启自动聚焦
        scannerView.setAutoFocus(true);
        //开启激光线
        scannerView.setLaserEnabled(true);

        QRCode_FL.addView(scannerView);
    }

    @Override
    protected void initData() {
        //动态申请权限
        checkPermissions(4371, Manifest.permission.CAMERA);

        // IPC devices get a fixed tip string; any other device type gets a sentence built around
        // its device tag.
        viewHolder.setText(R.id.tv_capture_tips, DeviceManager2.getInstance().getDeviceType() == DeviceType.IPC ? getString(R.string.GetCodeByInput_text_03) : "扫描前请确保" + DeviceManager2.getInstance().getDeviceType().getDeviceTAG() + "设备处于开机状态");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //动态申请权限
        checkPermissions(4371, Manifest.permission.CAMERA);
        // The handler is registered again before each camera start, because onPause stops the
        // camera.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Any non-empty text is accepted as the device UUID; it is not checked further here.
        if (!PhoneUtils.isEmpty(rawResult.getText())) {
            Intent intent = new Intent(this, DeviceUpdaeNameActivity.class);
            intent.putExtra("DEVICE_UUID", rawResult.getText());
            intent.putExtra("IS_BIND", true);
            startActivity(intent);

            // Closes every stacked activity except the main screen and DeviceUpdaeNameActivity,
            // which also ends this scanner once the new screen has been requested.
            ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class, DeviceUpdaeNameActivity.class);
        } else {
            restartScan();
        }
    }

    // 失败 重新扫描
    private void restartScan() {
        // After delivering a result, the scanner view stops its preview and drops its handler;
        // resuming with this activity after 2000 ms allows another read without an immediate retry
        // loop.
        new Handler().postDelayed(() -> scannerView.resumeCameraPreview(QRCodeScanActivity.this), 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 4371 is the request code used with checkPermissions; any denied entry (-1) closes the
        // screen, since scanning needs the camera.
        if (requestCode == 4371) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == -1) {
                    finish();
                }
            }
        }
    }

    /**
     * Subclassed only to replace the default viewfinder with QRCodeScanViewFinder, which receives
     * the owning activity.
     */
    private static class FramedScannerView extends ZXingScannerView {
        final QRCodeScanActivity activity;

        FramedScannerView(QRCodeScanActivity qRCodeScanActivity, Context context) {
            super(context);
            activity = qRCodeScanActivity;
        }

        @Override
        protected IViewFinder createViewFinderView(Context context) {
            return new QRCodeScanViewFinder(activity, context);
        }
    }
}
