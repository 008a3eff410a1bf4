/*
 * An image view forced to a square and drawn as a circle. onMeasure takes the smaller measured
 * side as the size and derives the radius from it. onDraw paints the bitmap through a scaled
 * shader inside a circle of that radius.
 */
package com.welnetra.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形ImageView
 */

public class CircleImageView extends AppCompatImageView {


    /**
     * Half the square's side, set in onMeasure and used by onDraw, in pixels.
     */
    private int radius;
    private Paint paint;
    private float scale;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws the drawable clipped to a circle of diameter 2*radius. Only a BitmapDrawable is clipped;
     * any other drawable is drawn normally.
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // A new Paint is created on every draw, so the shader from a previous draw is never
        // reused.
        paint = new Paint();
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            //首先获取Bitmap对象
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // The bitmap's shorter side is scaled to the diameter; a 200 x 400 bitmap in a 100 px
            // view gives a scale of 100/200 = 0.5. The shader is not offset, so the scaled image
            // is anchored at the top-left, and the part of its longer side beyond the circle is
            // cut off.
            Bitmap bitmap = bitmapDrawable.getBitmap();
            //通过Bitmap创建一个BitmapShader对象
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            //计算缩放比例
            scale = (radius * 2) * 1f / Math.min(bitmap.getHeight(), bitmap.getWidth());
            //通过创建一个简单的矩阵来封装缩放
            Matrix matrix = new Matrix();
            //设置矩阵的缩放比例，x和y相同，等比例缩放，否则图片会失真
            matrix.setScale(scale, scale);
            //将矩阵操作应用与shader上
            shader.setLocalMatrix(matrix);
            //把shader填充到画笔上
            paint.setShader(shader);
            // The circle's centre is (radius, radius), which fills the whole view because
            // onMeasure makes it square.
            canvas.drawCircle(radius, radius, radius, paint);
        } else {
            // With no drawable or a non-bitmap drawable, normal ImageView drawing is used.
            super.onDraw(canvas);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a measured 300 x 200 becomes 200 x 200 with a radius of 100.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        radius = size / 2;
        setMeasuredDimension(size, size);
    }
}
