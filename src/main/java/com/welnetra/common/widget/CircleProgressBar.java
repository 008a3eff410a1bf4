/*
 * A circular progress view that draws a white filled disc and a primary-colour arc running
 * clockwise from the top. Progress and maximum are both stored multiplied by 10000, so the
 * animation moves in fine integer steps. setProgress animates from 0 to the new value over one
 * second with an overshooting interpolator. Sizes come from the smaller side in onSizeChanged.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

/**
 * 圆形进度条
 */

public class CircleProgressBar extends View {

    private int diameter;//画布直径
    private int radius;//半径
    private int strokeWidth;//画笔宽度
    /**
     * The maximum is scaled by 10000, so the default 1,000,000 stands for 100.
     */
    private int maxProgress = 100 * 10000;//最大进度
    /**
     * currentProgress is the value onDraw renders, and targetProgress is where the next animation
     * ends.
     */
    private int currentProgress;//当前进度
    private int targetProgress;//目标进度
    private Paint bgPaint;
    private Paint progressPaint;
    private RectF arcRect;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        strokeWidth = ScreenUtils.dp2px(context, 3);

        bgPaint = new Paint();
        bgPaint.setColor(context.getResources().getColor(R.color.color_white));
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setColor(context.getResources().getColor(R.color.default_colorPrimary));
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        arcRect = new RectF();
    }

    private void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(currentProgress, targetProgress);
        // The anticipate-overshoot curve first dips below the start value and then runs past the
        // target before settling. As a result, the arc briefly sweeps backwards and then beyond
        // the target.
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            // Redraws only when the integer value actually changes.
            if (currentProgress != value) {
                currentProgress = value;
                invalidate();
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(radius, radius, radius, bgPaint);
        // The sweep is current/max * 360, with the float cast keeping the fraction. Progress 25 of
        // 100 gives 250000/1000000*360 = 90 degrees, starting at -90, the top of the circle.
        canvas.drawArc(arcRect, -90, (float) currentProgress / maxProgress * 360.0F, false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //处理正方形
        if (w == h) {
            diameter = w;
        } else {
            diameter = Math.min(w, h);
        }
        radius = diameter / 2;
        // The arc rectangle is inset by half the stroke width so the stroke stays inside the
        // diameter. At 3x density the stroke is 9 px and the offset is 4, so a 120 px diameter
        // gives a rectangle from 4 to 116.
        int offset = strokeWidth / 2;
        arcRect.left = arcRect.top = offset;
        arcRect.right = arcRect.bottom = diameter - offset;
    }

    /**
     * Takes an unscaled maximum. Values above 214748 overflow int when multiplied by 10000.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress * 10000;
    }

    /**
     * The default maximum is 100, scaled the same way as progress. Each
     * call restarts the animation from 0.
     */
    public void setProgress(int progress) {
        // The same 10000 scaling applies, so progress above 214748 overflows int.
        targetProgress = progress * 10000;
        currentProgress = 0;
        startAnimation();
    }
}
