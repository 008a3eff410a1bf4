package device.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 处理图片二维码解析结果
 */
class QRCodeScanShareActivity$2 extends Handler {
    final QRCodeScanShareActivity activity;

    QRCodeScanShareActivity$2(QRCodeScanShareActivity qRCodeScanShareActivity) {
        super();
        activity = qRCodeScanShareActivity;
    }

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
