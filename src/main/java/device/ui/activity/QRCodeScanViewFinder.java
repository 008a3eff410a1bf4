package device.ui.activity;

import android.app.Activity;
import android.content.Context;

import me.dm7.barcodescanner.core.ViewFinderView;

/** The frame the older scan screens (QRCodeScanActivity, QRCodeScanShareActivity) draw over the camera. */
class QRCodeScanViewFinder extends ViewFinderView {

    QRCodeScanViewFinder(Activity activity, Context context) {
        super(context);
    }
}
