/*
 * Draws an animated filling wave: a filled sine curve rises inside the bounds of a wave bitmap,
 * that bitmap is drawn over it, and a center bitmap is drawn on top in the middle. A repeating
 * ValueAnimator moves the vertical offset from 0 to the wave bitmap's height and invalidates on
 * each frame. Each onDraw also shifts the phase, so the curve both rises and slides sideways.
 * onSizeChanged centers the wave bounds and sets the frequency, and the view measures itself to
 * the center bitmap's size.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

/***
 * 波浪的View
 *        .***.
 *      **     **
 *   ***         ****
 * **               **
 *                     **
 *                       **
 *                        ***
 *                          **
 *                           **
 */

public class WaveView extends View {

    private Paint fillPaint, strokePaint;
    private int viewWidth,viewHeight;

    private float waveOffsetY; //波浪y坐标的偏移
    private float phase; //波浪x坐标的初相
    /**
     * Multiplied by π inside the sine, so a value of 1 shifts the wave by half a period.
     */
    private double phaseShift; //波浪x坐标的偏移
    /**
     * Divided by 100 in drawWave, so each draw moves the phase by 0.06 radians.
     */
    private float phaseSpeed = 6;//波浪x坐标初相的改变速度
    /**
     * Set in onSizeChanged so that one full sine period spans the wave bitmap's width.
     */
    private double waveFrequency;
    private int amplitude; //振幅

    private float waveLeft, waveRight, waveTop, waveBottom;//波的左右上下边界
    private Bitmap centerBitmap; //中间的图片
    private Bitmap waveBitmap; //波浪切块图片
    private Path wavePath;

    private ValueAnimator waveAnimator;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
        startWaveAnimator();
    }

    private void drawWaveBitmap(Canvas canvas){
         canvas.drawBitmap(waveBitmap, waveLeft, waveTop, fillPaint);
    }

    private void drawWave(Canvas canvas){
        // Advances once per draw, so the sideways speed follows the frame rate rather than elapsed
        // time.
        phase -= phaseSpeed/100;
        wavePath.reset();
        wavePath.moveTo(waveLeft, waveBottom);
        // One line segment per pixel column across the wave bounds.
        for (float x = waveLeft; x <= waveRight; x++) {
            // Height above the bottom edge: the rising offset plus a sine of amplitude pixels;
            // with a 200 px bitmap the frequency is 2π/200, about 0.031 rad per pixel.
            float y = (float) (amplitude * Math.sin(waveFrequency * x + phase + phaseShift * Math.PI) + waveOffsetY);
            // Canvas y grows downward, so the height is subtracted from the bottom edge.
            y = waveBottom - y;
            wavePath.lineTo(x, y);
        }
        // Closing down to the bottom corners turns the curve into a filled area under the wave.
        wavePath.lineTo(waveRight, waveBottom);
        wavePath.lineTo(waveLeft, waveBottom);
        wavePath.close();
        canvas.drawPath(wavePath, strokePaint);
    }


    /**
     * 初始化波浪的资源
     */
    private void initResources(Context context){
        waveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_bg_loading4);
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_bg_loading1);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.wave_color));

        // 3 dp converted to pixels.
        amplitude = ScreenUtils.dip2px(context, 3);//波浪振幅
        phaseShift = 1;
        wavePath = new Path();
    }

    private void startWaveAnimator(){
        // Runs the fill level from empty to the full bitmap height every 2 seconds, repeating
        // without end.
        waveAnimator = ValueAnimator.ofFloat(0, waveBitmap.getHeight());
        waveAnimator.setDuration(2000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(animation -> {
            waveOffsetY = (float) animation.getAnimatedValue();
            invalidate();
        });
        waveAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animator after a detach has cancelled it; the constructor has already
        // started it for the first attach.
        if (waveAnimator != null && !waveAnimator.isStarted()) {
            waveAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas);
        // Drawn after the wave so the bitmap lies over the filled area.
        drawWaveBitmap(canvas);
        canvas.drawBitmap(centerBitmap, (viewWidth - centerBitmap.getWidth())/2, (viewHeight - centerBitmap.getHeight())/2, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's specs and takes the center bitmap's size.
        setMeasuredDimension(centerBitmap.getWidth(), centerBitmap.getHeight());
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth =  w;
        viewHeight = h;
        // The wave area is the wave bitmap's size centered in the view; integer division rounds
        // odd differences toward zero.
        waveLeft = (w - waveBitmap.getWidth())/2;
        waveRight = (viewWidth + waveBitmap.getWidth()) /2;
        waveTop = (viewHeight - waveBitmap.getHeight())/2;
        waveBottom = (viewHeight + waveBitmap.getHeight())/2;
        waveFrequency = 2 * Math.PI/waveBitmap.getWidth();
    }
}
