package device.ui.activity;

import android.content.Context;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

class QRCodeScanShareActivity$1 extends ZXingScannerView {
    final QRCodeScanShareActivity activity;

    QRCodeScanShareActivity$1(QRCodeScanShareActivity qRCodeScanShareActivity, Context context) {
        super(context);
        activity = qRCodeScanShareActivity;
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new QRCodeScanViewFinder(activity, context);
    }
}
