/*
 * Draws two concentric discs and, during a long press, a progress arc, and turns touches into a
 * click, a long-press start, a too-short release or a finished long press. A touch-down posts a
 * delayed message. If that message fires before release, the handler reports the start and
 * animateRadii grows the outer disc and shrinks the inner one. When that animation ends with the
 * finger still down, startSweepAnimation runs progressAnimator from 0 to 360 degrees over maxTime
 * seconds. The sweep reaching its end, a release or a cancel closes the press, and hasLongPressed
 * keeps the finish from being reported twice. onDraw reads the shared radius and sweep fields,
 * which onMeasure resets to rest.
 */
package com.welnetra.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;

/**
 * 圆环进度型按钮：长按时会扩大外环、缩小内环并显示进度，直到进度完成或者松开；时间不够时回调提示
 *
 */

public class CircleProgressView extends View {

    //点击和长按的临界值
    private long clickThreshold = 500L;
    //长按的最大时间，最小时间,时间单位：s
    private int maxTime = 5;
    /**
     * Both bounds are in seconds and are assigned in initAttributes from the minTime and maxTime
     * attributes, which default to 0 and 10 when absent. maxTime sets the sweep length, and
     * minTime sets the shortest hold that is not reported as too short.
     */
    private int minTime = 3;
    /**
     * Arc thickness in pixels. initAttributes replaces it with the progressWidth dimension, which
     * defaults to 12.
     */
    private float strokeWidth = 18.0f;
    //进度颜色
    private int progressColor;
    //是否显示长按的进度
    private boolean showProgress;
    //外圈和内圈的半径
    private float baseRadius;
    /**
     * baseRadius and targetRadius are the resting outer and inner radii set in onMeasure, and
     * animateRadii shrinks back to them after a long press.
     */
    private float targetRadius;
    /**
     * These are the current radii that onDraw uses; the animators in animateRadii write them on
     * every frame.
     */
    private float outerRadius;
    private float innerRadius;

    /**
     * Degrees of arc, from 0 to 360, copied from progressAnimator and reset to 0 when the sweep
     * completes while pressed.
     */
    private float sweepAngle;    //长按时显示的进度
    /**
     * Set once the full sweep has run while pressed, so the later ACTION_UP or ACTION_CANCEL does
     * not report onLongPressFinish again. ACTION_DOWN and the end of the grow animation clear it.
     */
    private boolean hasLongPressed;
    /**
     * True from ACTION_DOWN until release, cancel or sweep completion. The grow animation's end
     * and the sweep's end act only while it holds.
     */
    private boolean isPressed;
    /**
     * ACTION_UP compares this against releaseTime to tell a click from a long press.
     */
    private long pressTime;
    private long releaseTime;
    private int viewWidth;    //控件的宽高
    private int viewHeight;
    private Paint progressPaint;
    //外环和内芯的画笔
    private Paint outerPaint;
    private Paint innerPaint;

    /**
     * One animator is shared by every press; its duration of maxTime seconds is set once in
     * initAttributes.
     */
    private ValueAnimator progressAnimator;

    public CircleProgressView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Draws the arc clockwise from the top (-90 degrees). The bounding square is inset by half the
     * stroke so the stroke's outer edge lies on outerRadius: with outerRadius 99.75 and
     * strokeWidth 12, the arc's centre line runs at radius 93.75.
     */
    private void drawProgress(Canvas canvas) {
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(new RectF(viewWidth / 2 - (outerRadius - strokeWidth / 2),
                        viewHeight / 2 - (outerRadius - strokeWidth / 2),
                        viewWidth / 2 + (outerRadius - strokeWidth / 2),
                        viewHeight / 2 + (outerRadius - strokeWidth / 2)),
                -90,
                sweepAngle, false, progressPaint);
    }

    /**
     * Every constructor calls this. When attrs is null, each attribute read falls back to the
     * default given beside it.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        //自定义属性处理
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleButtonView);
        minTime = array.getInt(R.styleable.CircleButtonView_minTime, 0);
        maxTime = array.getInt(R.styleable.CircleButtonView_maxTime, 10);
        strokeWidth = array.getDimension(R.styleable.CircleButtonView_progressWidth, 12);
        progressColor = array.getColor(R.styleable.CircleButtonView_progressColor, Color.parseColor("#6ABF66"));
        array.recycle();


        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //抗锯齿
        outerPaint.setColor(Color.parseColor("#DDDDDD"));

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(Color.parseColor("#FFFFFF"));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);

        progressAnimator = ValueAnimator.ofFloat(0, 360);  //控制值的变化范围
        // Example: maxTime 10 gives a 10000 ms sweep, so the arc grows by 36 degrees per second.
        progressAnimator.setDuration(maxTime * 1000);
    }

    //外圈，内圈长按时的大小改变动画
    private void animateRadii(float fromOuterRadius, float toOuterRadius, float fromInnerRadius, float toInnerRadius) {
        // Both radii animate together over 150 ms. The same method grows the discs when a long
        // press starts and shrinks them back on release, cancel or completion.
        ValueAnimator toBigOuterRadiusAnim = ValueAnimator.ofFloat(fromOuterRadius, toOuterRadius);
        toBigOuterRadiusAnim.setDuration(150);
        toBigOuterRadiusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                outerRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        ValueAnimator toBigInnerRadiusAnim = ValueAnimator.ofFloat(fromInnerRadius, toInnerRadius);
        toBigInnerRadiusAnim.setDuration(150);
        toBigInnerRadiusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        toBigOuterRadiusAnim.start();
        toBigInnerRadiusAnim.start();

        toBigInnerRadiusAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                showProgress = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Only a finger still down starts the sweep. A shrink that ends after release
                // therefore does nothing here, and a release during the 150 ms grow never shows
                // progress.
                if (isPressed) {
                    showProgress = true;
                    hasLongPressed = false;
                    startSweepAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Receives message 1, which ACTION_DOWN posts with a clickThreshold delay. If it arrives
     * before release, the press counts as long and this handler starts it.
     */
    private Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (longClickListener != null) {
                    longClickListener.onLongPressStart();
                }
                // Example: resting radii of 75 and 56.25 grow to 99.75 and shrink to 39.375.
                animateRadii(outerRadius, outerRadius * 1.33f, innerRadius, innerRadius * 0.7f);
            }
        }
    };

    //启动控制长按时间的进度动画
    private void startSweepAnimation() {
        // Starts the sweep from 0; the update listener added below copies each animated angle into
        // sweepAngle and redraws.
        progressAnimator.start();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });


        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //到这里，表明长按时间够了
                if (longClickListener != null && isPressed) {
                    // Reached when the full maxTime has run with the finger still down. The press
                    // ends here, the discs shrink back, the arc clears, and hasLongPressed stops
                    // ACTION_UP from reporting again. Cancelling the animator also ends it, but
                    // isPressed is already false on those paths. Nothing happens here when no
                    // long-click listener is set.
                    isPressed = false;
                    hasLongPressed = true;
                    longClickListener.onLongPressFinish();
                    animateRadii(outerRadius, baseRadius, innerRadius, targetRadius);
                    sweepAngle = 0;
                    invalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outer disc first, then the inner disc over it, then the arc on top when showProgress is
        // set.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, outerRadius, outerPaint); //绘制圆形
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerRadius, innerPaint);
        if (showProgress) {
            drawProgress(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The radii come from the measured width only, using integer halving: a width of 200 or
        // 201 gives baseRadius 100 * 0.75 = 75 and an inner radius of 56.25. Any re-measure resets
        // the current radii to rest, even mid-animation.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        baseRadius = viewWidth / 2 * 0.75f;
        outerRadius = baseRadius;
        innerRadius = outerRadius * 0.75f;
        targetRadius = innerRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press clears hasLongPressed and schedules the long-press message; nothing
                // visible changes until that message fires.
                isPressed = true;
                hasLongPressed = false;
                pressTime = System.currentTimeMillis();
                Message msg = Message.obtain();   //发送长按开始事件
                msg.what = 1;
                longPressHandler.sendMessageDelayed(msg, clickThreshold);  //500ms后
                break;
            case MotionEvent.ACTION_UP:
                isPressed = false;
                showProgress = false;
                releaseTime = System.currentTimeMillis();
                // Under 500 ms the pending message is withdrawn, so the press never counts as
                // long.
                if ((releaseTime - pressTime) < clickThreshold) {   //表示这是一个点击事件
                    longPressHandler.removeMessages(1);  //移除长按事件message
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                } else {  //这是一个长按事件,停止进度
                    // In the long-press branch the discs shrink back whether or not the sweep
                    // completed.
                    animateRadii(outerRadius, baseRadius, innerRadius, targetRadius);
                    if (progressAnimator != null) {
                        // Whole seconds of sweep played, truncated: 2999 ms gives 2, which is
                        // below a minTime of 3 and is reported as too short. The sweep starts only
                        // after the 500 ms threshold and the 150 ms grow, so this is shorter than
                        // the hold itself.
                        long currentPlayTime = progressAnimator.getCurrentPlayTime() / 1000;
                        //如果长按的时间小于最小时间
                        if (currentPlayTime < minTime && !hasLongPressed) {
                            if (longClickListener != null) {
                                longClickListener.onLongPressTooShort(minTime);
                            }
                            progressAnimator.cancel();
                            return true;  //时间不够，不再回调
                        }
                    }
                    //时间够了，回调接口
                    if (longClickListener != null && !hasLongPressed) {
                        longClickListener.onLongPressFinish();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A long press that already started is ended for the listener, as on a release.
                boolean started = !longPressHandler.hasMessages(1);
                isPressed = false;
                showProgress = false;
                // The hasMessages read above must come before this removal, or started would
                // always be true.
                longPressHandler.removeMessages(1);
                animateRadii(outerRadius, baseRadius, innerRadius, targetRadius);
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                }
                // Reports the finish only when the delayed message had already fired and the sweep
                // had not completed on its own.
                if (started && longClickListener != null && !hasLongPressed) {
                    longClickListener.onLongPressFinish();
                }
                break;
        }
        return true;
    }

    //单击的接口回调
    public OnProgressClickListener clickListener;

    /**
     * Short-tap callback, fired from ACTION_UP when the press lasted under clickThreshold.
     */
    public interface OnProgressClickListener {
        void onClick();
    }

    /**
     * Long-press callbacks: onLongPressStart when the delayed message fires, then either
     * onLongPressTooShort with minTime or onLongPressFinish when the press ends.
     */
    public OnProgressLongClickListener longClickListener;

    public interface OnProgressLongClickListener {
        //长按开始
        void onLongPressStart();

        //长按太短，没有完成进度
        void onLongPressTooShort(int minTime);

        //长按完成
        void onLongPressFinish();
    }

    //添加单击事件回调
    public void setOnClickListener(OnProgressClickListener listener) {
        // Overloads View.setOnClickListener with this class's own listener type. onTouchEvent
        // consumes every event without calling the superclass, so a plain View click listener
        // would not be reached through touches.
        clickListener = listener;
    }

    //添加 长按进度事件
    public void setOnLongClickListener(OnProgressLongClickListener listener) {
        longClickListener = listener;
    }
}
