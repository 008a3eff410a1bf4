package com.welnetra.common.widget.patternlocker;

import android.graphics.Paint;

/**
 * Paints for the pattern drawers: anti-aliased, dithered.
 */
final class PaintFactory {

    private PaintFactory() {
    }

    static Paint newPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }
}
