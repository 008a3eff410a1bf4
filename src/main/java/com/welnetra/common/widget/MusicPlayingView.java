/*
 * Animates a row of vertical bars standing on the bottom padding edge, their heights following
 * |sin(i + anim)| so neighbouring bars move out of step. onLayout creates barCount bars with
 * random starting heights and spreads them across the padded width. AnimationTask runs on a
 * background thread, rewrites heights under a lock on bars and posts to refreshHandler, which
 * invalidates on the view's thread. startAnimation, stopAnimation and window attach and detach
 * create or interrupt that thread, and the running flag decides whether frames advance.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 模拟音乐播放跳动效果的控件
 */
public class MusicPlayingView extends View {
    private List<Bar> bars;
    private Paint paint;
    private int barColor = Color.RED;
    private int barCount; // how many bars
    private float barWidth; // how it's wide your bars should be
    private float barGap; // specify the gap between bars
    /**
     * Y of the bars' bottom edge, view height minus bottom padding; set in onLayout.
     */
    private float baseY;
    private float drawX;
    // delay between animation frames in ms, the larger, the slower
    private int animSpeed;
    /**
     * Set by start and stop; read by the animation thread and by onAttachedToWindow.
     */
    private boolean running = false;
    private Context context;

    /**
     * No attributes are read here, so barCount, barWidth and animSpeed stay 0 and no bars are
     * created.
     */
    public MusicPlayingView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public MusicPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Defaults when an attribute is absent: red, six bars, 1dp wide, 40 ms between frames.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MusicPlayingView);
        barColor = ta.getColor(R.styleable.MusicPlayingView_chord_color, Color.RED);
        barCount = ta.getInt(R.styleable.MusicPlayingView_chord_sum, 6);
        barWidth = ta.getDimension(R.styleable.MusicPlayingView_chord_width,  ScreenUtils.dp2px(context, 1));
        animSpeed = ta.getInt(R.styleable.MusicPlayingView_chord_speed, 40);
        initPaint();
    }

    public MusicPlayingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MusicPlayingView);
        barColor = ta.getColor(R.styleable.MusicPlayingView_chord_color, Color.RED);
        barCount = ta.getInt(R.styleable.MusicPlayingView_chord_sum, 6);
        barWidth = ta.getDimension(R.styleable.MusicPlayingView_chord_width,  ScreenUtils.dp2px(context, 1));
        animSpeed = ta.getInt(R.styleable.MusicPlayingView_chord_speed, 40);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(barColor);
        bars = new ArrayList<Bar>();
    }

    public void startAnimation() {
        // The thread is created on start and ends when the animation is stopped or the view
        // leaves the window; a later start creates a new thread.
        if (!running) {
            if (null == animThread) {
                animThread = new Thread(new AnimationTask());
                animThread.start();
            }
            running = true;
        }

    }
    private Thread animThread;

    public void stopAnimation() {
        running = false;
        if (null != animThread) {
            // Interrupting ends the thread at the loop check or out of Thread.sleep; invalidate
            // then draws the bars as last set.
            animThread.interrupt();
            animThread = null;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a thread that detaching stopped while the animation was still meant to run.
        if (running && null == animThread) {
            animThread = new Thread(new AnimationTask());
            animThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != animThread) {
            animThread.interrupt();
            animThread = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawX = getPaddingLeft()+0;
        // Bars go left to right from the left padding, each barGap after the previous one.
        for (int i = 0; i < bars.size(); i++) {
            canvas.drawRect(drawX, baseY - bars.get(i).getBarHeight(), drawX + barWidth, baseY, paint);
            drawX = drawX + barGap+barWidth;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        baseY = getHeight() - getPaddingBottom();
        // create initial bars
        Random r = new Random();
        // Same lock the animation thread holds while rewriting heights, so it never works on a
        // half-rebuilt list.
        synchronized (bars) {
            if (null != bars) {
                bars.clear();
            }
            for (int i = 0; i < barCount; i++) {
                // Each starting height is a random tenth, 0.1 to 1.0, of the padded height.
                bars.add(new Bar((float) ((r.nextInt(10) + 1) * 0.1 * (getHeight() - getPaddingBottom() - getPaddingTop()))));
            }
        }

        // Shares the leftover width among barCount − 1 gaps; e.g. 100 px wide, no padding, six 2
        // px bars: (100 − 12) / 5 = 17.6 px.
        barGap = (getWidth() - getPaddingLeft() - getPaddingRight() - (barWidth * barCount)) / (barCount - 1);
    }
    /**
     * Bound to the thread that builds the view, so invalidate runs there rather than on the
     * animation thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    public void setPointColor(int color){
        // Takes a colour resource id, not a colour value.
        this.barColor = context.getResources().getColor(color);
        paint.setColor(barColor);
        invalidate();
    }

    public class AnimationTask implements Runnable {
        @Override
        public void run() {
            float anim = 0;
            while (!Thread.currentThread().isInterrupted() && anim < Integer.MAX_VALUE) {
                try {
                    synchronized (bars) {
                        for (int i = 0; i < bars.size(); i++) {
                            // i shifts each bar's phase by one radian, and baseY − paddingTop is
                            // the full padded height, so heights range from 0 to full.
                            float cur = (float) Math.abs(Math.sin(i + anim));
                            bars.get(i).setBarHeight((baseY - getPaddingTop()) * cur);
                        }
                    }
                    Thread.sleep(animSpeed);
                    // While not running, the thread keeps sleeping without posting redraws or
                    // advancing anim.
                    if (running) {
                        refreshHandler.sendEmptyMessage(0);
                        anim += 0.1;
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * One bar's height, written under the bars lock and read by onDraw.
     */
    public class Bar {
        private float barHeight;

        public Bar(float barHeight) {
            this.barHeight = barHeight;
        }

        public float getBarHeight() {
            return barHeight;
        }

        public void setBarHeight(float barHeight) {
            this.barHeight = barHeight;
        }
    }

}
