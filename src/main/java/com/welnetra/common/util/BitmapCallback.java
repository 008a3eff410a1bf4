/*
 * Callback interface that receives one Bitmap when the calling code delivers it.
 */
package com.welnetra.common.util;

import android.graphics.Bitmap;

public interface BitmapCallback{
    void onBitmap(Bitmap bitmap);
}
