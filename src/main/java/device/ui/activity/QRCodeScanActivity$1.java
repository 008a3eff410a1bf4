package device.ui.activity;

import android.content.Context;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

class QRCodeScanActivity$1 extends ZXingScannerView {
    final QRCodeScanActivity activity;

    QRCodeScanActivity$1(QRCodeScanActivity qRCodeScanActivity, Context context) {
        super(context);
        activity = qRCodeScanActivity;
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new QRCodeScanViewFinder(activity, context);
    }
}
