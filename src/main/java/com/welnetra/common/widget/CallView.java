/*
 * Draws a lock icon in the centre of the view, surrounded by up to three rings that expand and
 * fade in a 2-second loop. Ring sizes depend on the view size, so onSizeChanged computes the radii
 * and builds the animator; startAnimation has no effect before the first size change. Detaching
 * cancels the loop and recycles the icon bitmap, and attaching reloads the bitmap and restarts the
 * loop if it had been running.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

/**
 * 三层圆形View
 */
public class CallView extends View {

    private Context context;
    private Bitmap lockIcon;
    private Paint paint;
    /**
     * All values are in pixels. minRadius lies 6 dp outside the icon's half width, and maxRadius
     * is 12 dp inside the view's half width.
     */
    private int iconWidth, viewWidth, viewHeight, minRadius, currentRadius, maxRadius;
    /**
     * Ring alpha falls from just under maxAlpha toward 0 as currentRadius approaches maxRadius.
     */
    private int maxAlpha = 150, alpha;
    private ValueAnimator animator;
    private int iconRes = R.drawable.call_icon_lock;
    /**
     * Records whether the loop was running at detach, so that reattaching restarts it.
     */
    private boolean resumeAnimation;

    public CallView(Context context) {
        this(context, null);
    }

    public CallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint(context);
    }

    private void initPaint(Context context) {
        // Always decodes the default lock icon here; setImageRes can replace it later.
        lockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.call_icon_lock);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dp2px(context, 1));
        paint.setColor(ContextCompat.getColor(context, R.color.default_TextColor_White));
    }

    private void initAnimator() {
        animator = ValueAnimator.ofInt(minRadius, maxRadius);
        animator.addUpdateListener(animation -> {
            currentRadius = (int) animation.getAnimatedValue();
            // Alpha falls linearly with the radius using integer math. With maxRadius 300 and
            // currentRadius 100, alpha = 150 - 100*150/300 = 100; at 300 it reaches 0.
            alpha = maxAlpha - currentRadius * maxAlpha / maxRadius;
            invalidate();
        });
        animator.setDuration(2000);
        // Repeats forever, jumping back to minRadius at the start of each 2-second cycle.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    public void startAnimation() {
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bitmap is recycled on detach, so it is decoded again from iconRes, which holds the
        // default icon or the last id passed to setImageRes.
        if (lockIcon.isRecycled()) {
            lockIcon = BitmapFactory.decodeResource(getResources(), iconRes);
        }
        if (resumeAnimation && animator != null) {
            animator.start();
        }
        resumeAnimation = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Read before cancel, because cancel stops the animator and isStarted would then
            // return false.
            resumeAnimation = animator.isStarted();
            animator.cancel();
        }
        lockIcon.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All rings share one paint and alpha, so they fade together.
        paint.setAlpha(alpha);
        canvas.drawCircle(viewWidth / 2, viewHeight/ 2,
                currentRadius,  paint);
        // The second and third rings trail the first by 30 dp and 60 dp and are drawn only when
        // they would be at least minRadius. At 3x density with minRadius 100 and currentRadius
        // 290, rings of 200 and 110 are drawn; at 180, only the outer ring is drawn.
        if (minRadius + ScreenUtils.dp2px(context, 30) <= currentRadius) {
            canvas.drawCircle(viewWidth / 2, viewHeight/ 2,
                    currentRadius - ScreenUtils.dp2px(context, 30), paint);
        }
        if (minRadius + ScreenUtils.dp2px(context, 60) <= currentRadius) {
            canvas.drawCircle(viewWidth / 2, viewHeight/ 2,
                    currentRadius- ScreenUtils.dp2px(context, 60),  paint);
        }
        //绘制中间图片
        canvas.drawBitmap(lockIcon, (viewWidth - iconWidth) / 2,
                (viewHeight - lockIcon.getHeight()) / 2, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // iconWidth and minRadius come from the icon present at the last size change and are
        // recalculated only when the size changes.
        iconWidth = lockIcon.getWidth();
        minRadius = iconWidth / 2 + ScreenUtils.dp2px(context, 6);
        currentRadius = minRadius;
        maxRadius = viewWidth / 2 - ScreenUtils.dp2px(context, 12);
        // Builds a new animator on each size change without starting it.
        initAnimator();
    }

    public void setImageRes(int resId) {
        // Stored so the chosen icon is the one decoded again after a detach and reattach.
        iconRes = resId;
        lockIcon = BitmapFactory.decodeResource(getResources(), resId);
    }
}
