/*
 * Returns a blurred copy of a bitmap. It first shrinks the bitmap to 40% of its size, which cuts
 * the blur work, and then runs the RenderScript intrinsic blur over that smaller copy. The result
 * stays at the reduced size: for example, 1000x600 in gives 400x240 out.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {

        float scale_ratio = 0.4f;

        Bitmap input_bmp = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale_ratio), Math.round(bitmap.getHeight() * scale_ratio),
                false);
        // The output starts as a copy of the scaled input, so its size and config match the
        // allocation that the blur writes into.
        Bitmap output_bmp = Bitmap.createBitmap(input_bmp);


        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tnpIn = Allocation.createFromBitmap(rs, input_bmp);
        Allocation tmpOut = Allocation.createFromBitmap(rs, output_bmp);

        // ScriptIntrinsicBlur accepts a radius above 0 and up to 25.
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tnpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(output_bmp);

        return output_bmp;
    }
}
