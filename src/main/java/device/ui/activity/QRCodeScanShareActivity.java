/*
 * Finds a shared device from a QR code that is read either live by the camera or from an image
 * picked from the gallery. Camera results arrive in handleResult. Gallery images come back in
 * onActivityResult and are decoded on a worker thread by decodeQRCode, which posts the outcome as
 * a Message to mainHandler on the main thread. Both paths end in queryDeviceByCode, which asks the
 * server for the shared device and opens AddShareDeviceActivity on success, or shows a toast and
 * rescans on failure. The camera runs between onResume and onPause, is stopped while a picked
 * image is decoded, and is restarted by the handler if that decode fails.
 */
package device.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import com.norbenia.projectframe.util.AndroidUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;

import device.R;

import java.util.Hashtable;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler;

/**
 * 描述：添加分享设备扫描
 *
 */

public class QRCodeScanShareActivity extends BaseActivity implements ResultHandler {
    private static final String TAG = QRCodeScanShareActivity.class.getName();
    /**
     * Holds the most recent bitmap decoded from a picked image; each decodeQRCode call overwrites
     * it.
     */
    private Bitmap bitmap;
    /**
     * Path of the picked image; it is written on the main thread before the decode thread starts,
     * and that thread reads it.
     */
    private String imagePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            // 0xff01 is the request code that onClick passes to openFileChooser for the gallery
            // pick.
            case 0xff01:
                try {
                    Uri uri = data.getData();
                    // A URI with an authority is resolved to a file path through the DATA column;
                    // a URI without one is treated as a plain file URI and its path is used
                    // directly.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (null == cursor) {
                            showToast(getString(R.string.QRCodeScanShareActivity_text_02));
                            return;
                        }
                        cursor.moveToFirst();
                        imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                    } else {
                        imagePath = data.getData().getPath();
                    }
                    showLoading();
                    // The live scanner is stopped so it cannot deliver a second result while the
                    // image decodes; DecodeResultHandler restarts it on failure.
                    scannerView.stopCamera();
                    // Decoding a full image is slow, so it runs off the main thread; what = 1
                    // carries the decoded text back and what = 2 carries an error message.
                    new Thread(() -> {
                        Result result = decodeQRCode(imagePath);
                        if (result != null) {
                            Message msg = mainHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = result.getText();
                            mainHandler.sendMessage(msg);
                        } else {
                            Message msg = mainHandler.obtainMessage();
                            msg.what = 2;
                            msg.obj = getString(R.string.QRCodeScanShareActivity_text_03);
                            mainHandler.sendMessage(msg);
                        }
                    }).start();
                } catch (Exception e) {
                    // Any exception while resolving the path or starting the decode, for example a
                    // null Intent or URI, ends here with a toast.
                    showToast(getString(R.string.QRCodeScanShareActivity_text_04));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created in initView and also used by DecodeResultHandler, which restarts it.
     */
    ZXingScannerView scannerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode_scan_share;
    }

    @Override
    protected void initView() {
        TextView systemPhoto = viewHolder.getView(R.id.systemPhoto);
        //从系统相册导入
        systemPhoto.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        RelativeLayout QRCode_FL = viewHolder.getView(R.id.QRCode_FL);
        scannerView = new FramedScannerView(this, this);
        //开启激光线
        scannerView.setLaserEnabled(true);
        QRCode_FL.addView(scannerView);
    }

    @Override
    protected void initData() {
        //动态申请权限
        checkPermissions(4371, Manifest.permission.CAMERA);
    }

    @Override
    public void onClick(final View v) {
        int i = v.getId();
        if (i == R.id.systemPhoto) {
            // The request code must match the case in onActivityResult, or the picked image is
            // ignored.
            AndroidUtils.openFileChooser(this, 0xff01);
        } else if (i == R.id.NavBar_LeftFirst) {
            finish();
        } else if (i == R.id.NavBar_RightText) {
            // Manual share-code entry replaces this screen rather than stacking on it.
            startActivity(new Intent(this, ImportShareCodeActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
        //开启自动聚焦
        scannerView.setAutoFocus(true);
    }

    @Override
    public void handleResult(Result result) {
        // Empty text leads to a delayed rescan rather than a server call.
        if (!PhoneUtils.isEmpty(result.getText())) {
            queryDeviceByCode(result.getText());
        } else {
            //二维码扫描失败，重新扫描
            restartScan();
        }
    }

    // 失败 重新扫描
    private void restartScan() {
        // After each result the scanner view stops its preview and drops its handler; this
        // restores both after 2000 ms, so a failed read or rejected code is retried at most every
        // two seconds.
        new Handler().postDelayed(() -> scannerView.resumeCameraPreview(QRCodeScanShareActivity.this), 2000);
    }

    //根据二维码 获取设备
    public void queryDeviceByCode(final String code) {
        // The loading indicator stays up until checkResult calls back, whatever the outcome.
        showLoading();
        ApiClient.getInstance().getShareDevice(TAG, code, entity -> {
            ApiClient.getInstance().checkResult(entity, retInfo -> {
                dismissLoading();
                if (retInfo == ResultCode.SUCCESS) {
                    Intent intent = new Intent(QRCodeScanShareActivity.this, AddShareDeviceActivity.class);
                    // The result map is copied into a HashMap so it can travel as a Serializable
                    // extra, alongside the raw scanned code.
                    intent.putExtra("intent_bean", new java.util.HashMap<>(entity.getResultMap()));
                    intent.putExtra("intent_string", code);
                    startActivity(intent);
                    finish();
                } else {
                    // For any non-success code, the server message is shown and camera scanning
                    // resumes.
                    ToastUtils.show(retInfo.getMessage());
                    restartScan();
                }
            });
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied camera permission (-1) for request 4371 closes the screen.
        if (requestCode == 4371) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == -1) {
                    finish();
                }
            }
        }
    }

    /**
     * 解析图片中的 二维码
     */
    public Result decodeQRCode(String imagePath) {
        // Returns null for an empty path, an image that cannot be decoded, or an image with no
        // readable code.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.TRY_HARDER, "UTF8");
        // 解码的参数
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills the bounds into options and loads no pixels.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options); // 此时返回的bitmap为null

        options.inJustDecodeBounds = false;
        // The sample size aims at about 100 pixels of height: a 1200-pixel-tall image gives 12.
        // Anything under 100 pixels tall, or unreadable bounds, gives 0 or less, which is clamped
        // to 1 so the image loads at full size.
        int sampleSize = (int) (options.outHeight / (float) 100);
        if (sampleSize <= 0) sampleSize = 1;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // 图片无法解码
        if (bitmap == null) {
            return null;
        }

        // 解码的主操作
        int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));

        try {
            // With TRY_HARDER set, MultiFormatReader tries each format it supports; a miss raises
            // NotFoundException and falls through to null.
            return new MultiFormatReader().decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 处理图片解析结果
    private Handler mainHandler = new DecodeResultHandler(this);

    /**
     * Subclassed only to supply QRCodeScanViewFinder, which receives the owning activity, as the
     * viewfinder.
     */
    private static class FramedScannerView extends ZXingScannerView {
        final QRCodeScanShareActivity activity;

        FramedScannerView(QRCodeScanShareActivity qRCodeScanShareActivity, Context context) {
            super(context);
            activity = qRCodeScanShareActivity;
        }

        @Override
        protected IViewFinder createViewFinderView(Context context) {
            return new QRCodeScanViewFinder(activity, context);
        }
    }

    /**
     * 处理图片二维码解析结果
     */
    private static class DecodeResultHandler extends Handler {
        final QRCodeScanShareActivity activity;

        DecodeResultHandler(QRCodeScanShareActivity qRCodeScanShareActivity) {
            super();
            activity = qRCodeScanShareActivity;
        }

        /**
         * Loading is dismissed first in both cases. A decoded code (what 1) goes to
         * queryDeviceByCode, which shows loading again. Every other what is treated as a failure:
         * its text is shown as a toast, and the camera stopped in onActivityResult is restarted
         * with the activity as handler.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.dismissLoading();
            switch (msg.what) {
                case 1:
                    activity.queryDeviceByCode((String) msg.obj);
                    break;
                default:
                    activity.showToast((String) msg.obj);
                    activity.scannerView.setResultHandler(activity);
                    activity.scannerView.startCamera();    //再次打开摄像头扫码
                    break;
            }
        }
    }
}
