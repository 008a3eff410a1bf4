package device.ui.activity;

import android.content.Context;

import me.dm7.barcodescanner.core.e;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

class QRCodeScanActivity$1 extends ZXingScannerView {
    final QRCodeScanActivity activity;

    QRCodeScanActivity$1(QRCodeScanActivity qRCodeScanActivity, Context context) {
        activity = qRCodeScanActivity;
        super(context);
    }

    @Override
    protected e a(Context context) {
        return new QRCodeScanViewFinder(activity, context);
    }
}
