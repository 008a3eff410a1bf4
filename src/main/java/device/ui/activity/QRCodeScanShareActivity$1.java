package device.ui.activity;

import android.content.Context;

import me.dm7.barcodescanner.core.e;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

class QRCodeScanShareActivity$1 extends ZXingScannerView {
    final QRCodeScanShareActivity activity;

    QRCodeScanShareActivity$1(QRCodeScanShareActivity qRCodeScanShareActivity, Context context) {
        activity = qRCodeScanShareActivity;
        super(context);
    }

    @Override
    protected e a(Context context) {
        return new QRCodeScanShareViewFinder(activity, context);
    }
}
