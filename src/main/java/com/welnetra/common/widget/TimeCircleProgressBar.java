/*
 * A circular countdown view: it fills a disc, draws a centred label, then draws a full background
 * ring and a progress arc on top of it. setProgress turns seconds into elapsed milliseconds in
 * progressRound and starts a linear ValueAnimator from there up to maxSeconds * 1000. Each
 * animator update stores the new value, lowers the seconds label through setTime about once per
 * wall-clock second, and redraws. The listener hears once when the run ends or is cancelled. Call
 * setMaxProgress before setProgress, because the duration and the sweep both read maxSeconds.
 */
package com.welnetra.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.DateUtil;
import com.norbenia.projectframe.util.ScreenUtils;

/**
 * 支持动画效果、倒计时的圆形进度条（非阻塞）
 */
public class TimeCircleProgressBar extends View {
    
    /**
     * Arc bounds, inset by half the stroke width so the ring stays inside the view; set in
     * onSizeChanged.
     */
    private RectF oval;
    private Paint paint_progress_bg;
    private Paint paint_progress;
    /**
     * Measured size of the current label; setText and setTime refresh it, and drawText uses it to
     * centre the label.
     */
    private Rect bounds;
    private Paint paint_bg;
    
    private int progress_bg;
    private int progress;
    
    private int circleWidth;
    /**
     * Elapsed milliseconds; the animator writes it and drawProgressCircle reads it.
     */
    private int progressRound;

    private ValueAnimator animator;
    private OnAnimationFinishListener listener;
    private String mText;
    private int size;
    private int i_radius;
    /**
     * Wall-clock time of the last one-second tick, in milliseconds.
     */
    private long old;

    private int maxSeconds = 100;
    /**
     * Displayed countdown value; it starts from the last value given to setTime and drops by one
     * on each tick.
     */
    private int seconds;
    private boolean running = false;
    
    public TimeCircleProgressBar(Context context) {
        this(context, null);
    }
    
    public TimeCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TimeCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttrs(context, attrs);
    }
    
    private void drawProgressCircle(Canvas canvas) {
        paint_progress_bg.setColor(progress_bg);
        canvas.drawArc(oval, -90, 360, false, paint_progress_bg);
        
        paint_progress.setColor(progress);
        // Sweep is the elapsed share of maxSeconds in milliseconds. The float cast avoids integer
        // division. For example, 25000 of 100 * 1000 gives 90 degrees.
        // The arc takes the track's width; the width goes back to 0 because drawText uses this paint.
        paint_progress.setStrokeWidth((float) this.circleWidth);
        canvas.drawArc(oval, -90, (float) progressRound / (maxSeconds * 1000) * 360, false, paint_progress);
        paint_progress.setStrokeWidth(0);
    }

    private void drawText(Canvas canvas) {
        if (!TextUtils.isEmpty(mText)) {
            // Integer division centres the text. For example, with radius 50 and bounds of 40x14,
            // the text starts at x=30 with its baseline at y=57.
            canvas.drawText(mText, i_radius - bounds.width() / 2, i_radius + bounds.height() / 2, this.paint_progress);
        }
    }
    
    private void initPaint(Context context, int bgColor, int progress_bg_color, int progressCircleBgColor
                            , float textSize) {
        // This 2dp width is shared by both rings and by the oval inset.
        this.circleWidth = ScreenUtils.dip2px(context, 2f);
        this.progress_bg = progress_bg_color;
        this.progress = progressCircleBgColor;
        this.paint_bg = new Paint();
        this.paint_bg.setColor(bgColor);
        this.paint_bg.setAntiAlias(true);
        this.paint_bg.setStyle(Paint.Style.FILL);
        
        this.paint_progress_bg = new Paint();
        this.paint_progress_bg.setColor(progress_bg_color);
        this.paint_progress_bg.setStyle(Paint.Style.STROKE);
        this.paint_progress_bg.setAntiAlias(true);
        this.paint_progress_bg.setStrokeCap(Paint.Cap.ROUND);
        this.paint_progress_bg.setStrokeWidth((float) this.circleWidth);
    
        this.paint_progress = new Paint();
        this.paint_progress.setColor(progressCircleBgColor);
        this.paint_progress.setAntiAlias(true);
        this.paint_progress.setStyle(Paint.Style.STROKE);
        this.paint_progress.setStrokeCap(Paint.Cap.ROUND);
        // The label is drawn with the progress paint, so the text size lives here.
        this.paint_progress.setTextSize(textSize);

        this.oval = new RectF();
        this.bounds = new Rect();
    }
    
    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeCircleProgressBar);
        int bgColor = typedArray.getColor(R.styleable.TimeCircleProgressBar_pb_bg_color, context.getResources().getColor(R.color.color_white));
        int progressBgColor = typedArray.getColor(R.styleable.TimeCircleProgressBar_pb_progress_bg_color, context.getResources().getColor(R.color.default_TextColor_alpha));
        int progressColor = typedArray.getColor(R.styleable.TimeCircleProgressBar_pb_color, context.getResources().getColor(R.color.default_colorPrimary));
        // Falls back to 12dp when the attribute is absent.
        float textSize = typedArray.getDimension(R.styleable.TimeCircleProgressBar_pb_text_size, ScreenUtils.dip2px(context, 12f));
        this.initPaint(context, bgColor, progressBgColor, progressColor, textSize);
        // The TypedArray is recycled only after every value has been read.
        typedArray.recycle();
    }

    private void startAnimation() {
        running = true;
        // The animation runs from the elapsed time to the full time. For example, setProgress(30)
        // with a maximum of 100 animates from 30000 to 100000.
        animator = ValueAnimator.ofInt(progressRound, maxSeconds * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            // Repeated frames with the same value are skipped, so the tick check and the redraw
            // run only on real progress.
            if (TimeCircleProgressBar.this.progressRound != value) {
                TimeCircleProgressBar.this.progressRound = value;
                long now = System.currentTimeMillis();
                // count down one second each time at least a second has passed
                if (1000L <= now - old) {
                    setTime(--seconds);
                    old = now;
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel also calls onAnimationEnd after onAnimationCancel. This flag
            // keeps onFinished from firing a second time.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtils.log("TimeCircleProgressBar", "onAnimationCancel");
                cancelled = true;
                running = false;
                if (TimeCircleProgressBar.this.listener != null) {
                    TimeCircleProgressBar.this.listener.onFinished(TimeCircleProgressBar.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.log("TimeCircleProgressBar", "onAnimationEnd");
                running = false;
                if (!cancelled && TimeCircleProgressBar.this.listener != null) {
                    TimeCircleProgressBar.this.listener.onFinished(TimeCircleProgressBar.this);
                }
            }
        });
        // The duration is the remaining milliseconds, 70000 in the example above, so one animated
        // millisecond matches one real millisecond.
        animator.setDuration((long) (maxSeconds * 1000 - this.progressRound));
        // The tick clock is reset so the first decrement comes at least a second after the start.
        old = System.currentTimeMillis();
        animator.start();
    }

    public boolean isRunning() {
        return running;
    }

    public void cancelAnimation(){
        // Cancelling reaches onAnimationCancel, so the listener is still told that the run
        // finished.
        if (animator != null) {
            running = false;
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the run, which notifies the listener. The reference is then cleared.
        if (animator != null) {
            animator.cancel();
            running = false;
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The disc is drawn first and the rings last, so the arc paints over any text that reaches
        // the edge.
        canvas.drawCircle((float) this.i_radius, (float) this.i_radius, (float) this.i_radius, this.paint_bg);
        drawText(canvas);
        drawProgressCircle(canvas);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The smaller side sets the square. All drawing is anchored at the top-left, with its
        // centre at (i_radius, i_radius).
        if(w == h) {
            this.size = w;
        } else {
            this.size = Math.min(w, h);
        }

        i_radius = size / 2;
        int offset = this.circleWidth / 2;
        // For example, a size of 100 with a 4px stroke gives an oval from 2 to 98.
        this.oval.top = this.oval.left = (float) offset;
        this.oval.right = this.oval.bottom = (float) (this.size - offset);
    }
    
    public void setListener(OnAnimationFinishListener listener) {
        this.listener = listener;
    }
    
    /**
     * This only takes effect on the next setProgress and on later sweep angles.
     */
    public void setMaxProgress(int seconds) {
        this.maxSeconds = seconds;
    }
    
    /**
     * The value is taken as seconds already elapsed, converted to milliseconds, and the animation
     * starts at once.
     */
    public void setProgress(int seconds) {
        this.progressRound = seconds * 1000;
        startAnimation();
    }
    
    public void setText(String text) {
        mText = text;
        // The text is measured so drawText can centre it.
        paint_progress.getTextBounds(text, 0, text.length(), bounds);
    }

    public void setTime(int second) {
        seconds = second;
        // The label is formatted from the seconds value and measured again; the animator calls
        // this on each tick.
        mText = DateUtil.formatDuration(second);
        paint_progress.getTextBounds(mText, 0, mText.length(), bounds);
    }

    /**
     * Called once per run, either when the run is cancelled or when it reaches the maximum.
     */
    public interface OnAnimationFinishListener {
        void onFinished(View view);
    }
}
