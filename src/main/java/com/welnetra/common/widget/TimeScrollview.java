/*
 * Draws a horizontally scrolling 24-hour time ruler with a centre marker, and reports the time
 * under that marker to a listener while dragging, after a drag and during timed auto-scrolling.
 * The single scale value pixelsPerSecond drives all geometry: updateScale derives the hour width,
 * the full-day width and the seconds shown per screen from it, so it must run after every scale
 * change. The Scroller's final X is the shared scroll position; timeToScrollX maps a second to
 * that offset, and the touch and auto-scroll paths map it back as visibleSeconds/2 plus the offset
 * in seconds. Auto-scroll chains delayed Handler messages, each carrying the next offset and
 * second.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * All drawing happens in content coordinates, where x = seconds × pixelsPerSecond, and scrolling
 * moves the canvas, so scroll X of 0 puts second visibleSeconds/2 under the screen centre.
 */
public class TimeScrollview extends View {

    // 拖动状态
    public static int SCROLL_IDLE = 0;
    /**
     * Passed to onScrollStopped when a single-finger drag ends; any other lift reports
     * SCROLL_IDLE.
     */
    public static int SCROLL_DRAG_END = 1;//拖动停止
    /**
     * Passed to onScrolling on each drag move that passes the edge checks.
     */
    public static int SCROLL_DRAGGING = 2;//拖动中
    /**
     * Passed to onScrolling on each auto-scroll Handler step.
     */
    public static int SCROLL_AUTO = 3;//自动滚动
    private Paint backgroundPaint, textPaint, topLinePaint,
            linePaint, timeBgPaint, eventPaint, circlePaint, centerPaint;
    private Context context;
    private Rect rect;
    private Scroller mScroller;
    private ScrollListener listener;
    private int screenWidth;//屏幕宽度
    private int viewHeight;//view高度
    /**
     * Last time split by updateTime; zooming re-centres on it, and getSelTime formats it.
     */
    private int hour, minute, second = 0;

    /**
     * For example, with a screen 1080 px wide and visibleHours 12, this starts at 1080 / 12 / 3600
     * = 0.025 px per second. Then pixelsPerHour is 90, timelineWidth is 2160 and visibleSeconds is
     * 43200.
     */
    private float pixelsPerSecond;  // 每秒像素（控制缩放级别）
    private float pixelsPerHour;//一个小时的宽度
    private float timelineWidth;  // 一天24小时的总宽度
    /**
     * Seconds spanned by one screen width; half of it is the second under the centre line at
     * scroll X 0.
     */
    private int visibleSeconds;//可见时间长度
    /**
     * 设置初始可见时间，默认0-12点可见
     */
    private float visibleHours = 12;
    /**
     * Time of the last accepted ACTION_DOWN; a new down within 200 ms of it is rejected.
     */
    private long lastDownTime;
    //时间块（起止秒）
    private List<TimeBlock> timeBlocks = new ArrayList<TimeBlock>();
    //暂时用不到
    private List<TimeBlock> eventBlocks = new ArrayList<TimeBlock>();
    private String tag = TimeScrollview.class.getName();
    /**
     * lastSpacing is the previous two-finger distance used for zoom ratios; lastTouchX is the X of
     * the last applied drag step.
     */
    private float lastSpacing, lastTouchX = 0;
    private boolean scrollEnabled = true;//标识可滚动（滚动条）及其它滚动
    private boolean autoScrolling;//标识可自动滚动
    // 触摸状态
    private ScrollMode mode = ScrollMode.NONE;

    /**
     * Each constructor stores the context and then calls initView, which must run before drawing
     * or touch handling because it creates the Scroller, the paints and the scale.
     */
    public TimeScrollview(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Advances the Scroller animation started by smoothScrollTo or startScroll, applying each
     * frame's position and redrawing until computeScrollOffset reports it finished.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * eventBlocks hold seconds of the day, so pixel edges are seconds × pixelsPerSecond; each
     * block fills from 20% of the height to the bottom and gets a line on its left edge.
     */
    private void drawHighlights(Canvas canvas) {
        if (eventBlocks.isEmpty()) return;

        for (TimeBlock block : eventBlocks) {
            int left = (int) (block.startX * pixelsPerSecond);
            int right = (int) (block.endX * pixelsPerSecond);
            rect.set(left, (int) (viewHeight * 0.2), right, viewHeight);
            canvas.drawRect(rect, eventPaint);

            float x = left;
            canvas.drawLine(x, (int) (viewHeight * 0.2), x, viewHeight, eventPaint);
        }
    }

    /**
     * Uses the Scroller's final X rather than the current scroll, so the marker sits at the centre
     * of the target position; it matches the screen centre once the animation settles.
     */
    private void drawCenterLine(Canvas canvas) {

        int x = mScroller.getFinalX();
        canvas.drawLine(screenWidth / 2 + x, 0,
                screenWidth / 2 + x, viewHeight, centerPaint);

        // An outer circle of radius 4 dp and an inner circle of radius 2 dp, both centred 4 dp
        // from the top, form the marker head.
        canvas.drawCircle(screenWidth / 2 + x, ScreenUtils.dp2px(4), ScreenUtils.dp2px(4), centerPaint);
        canvas.drawCircle(screenWidth / 2 + x, ScreenUtils.dp2px(4), ScreenUtils.dp2px(2), circlePaint);
    }

    /**
     * For example, a block from 3600 to 7200 seconds at 0.025 px/s covers x 90 to 180.
     */
    private void drawTimeBlocks(Canvas canvas) {
        if (timeBlocks.isEmpty()) return;
        for (TimeBlock block : timeBlocks) {
            int left = (int) (block.startX * pixelsPerSecond);
            int right = (int) (block.endX * pixelsPerSecond);
            rect.set(left, (int) (viewHeight * 0.2), right, viewHeight);
            canvas.drawRect(rect, timeBgPaint);
        }
    }

    /**
     * The baseline runs half a screen past each end, because scroll X is clamped between
     * -screenWidth/2 and the 24:00 offset, so the line stays visible at both extremes.
     */
    private void drawRuler(Canvas canvas) {
        canvas.drawLine(-screenWidth / 2, viewHeight,
                timelineWidth + screenWidth / 2, viewHeight, topLinePaint);

        // Equals the initial density for visibleHours; the label tiers below compare the current
        // zoom to multiples of it.
        float rule_2min = ((float) screenWidth / visibleHours) / 3600;
        // Runs to 24 inclusive so the closing 24:00 tick and label are drawn; the hour < 24 guards
        // keep sub-hour marks from going past the end of the day.
        for (int hour = 0; hour <= 24; hour++) {
            float x = hour * pixelsPerHour;
            canvas.drawLine(x, (float) (viewHeight - viewHeight * 0.1), x, viewHeight, topLinePaint);
            if (hour < 24)
                canvas.drawLine((float) (hour + 0.5) * pixelsPerHour, (float) (viewHeight - viewHeight * 0.05), (float) (hour + 0.5) * pixelsPerHour, viewHeight, linePaint);

            // At 5 times the base density or more, labels and short ticks appear every 10 minutes.
            // With a base of 0.025, a density of 0.125 px/s reaches this tier.
            if (pixelsPerSecond >= rule_2min * 5) {//放大超过5
                String time = formatTime(hour, 0, 0);
                canvas.drawText(time, x, (float) (viewHeight - viewHeight * 0.15), textPaint);
                for (int minute = 1; minute < 6; minute++) {
                    if (hour < 24) {
                        canvas.drawText(formatTime(hour, minute * 10, 0), x + pixelsPerHour / 6 * minute, (float) (viewHeight - viewHeight * 0.15), textPaint);
                        canvas.drawLine(pixelsPerHour / 6 * minute + x, (float) (viewHeight - viewHeight * 0.05), x + pixelsPerHour / 6 * minute, viewHeight, linePaint);
                    }
                }
            } else if (pixelsPerSecond >= rule_2min * 2 && pixelsPerSecond < rule_2min * 5) {
                String time = formatTime(hour, 0, 0);
                canvas.drawText(time, x, (float) (viewHeight - viewHeight * 0.15), textPaint);
                if (hour < 24) {
                    canvas.drawText(formatTime(hour, 30, 0), (float) (hour + 0.5) * pixelsPerHour, (float) (viewHeight - viewHeight * 0.15), textPaint);
                    canvas.drawLine((float) (hour + 0.5) * pixelsPerHour, (float) (viewHeight - viewHeight * 0.05), (float) (hour + 0.5) * pixelsPerHour, viewHeight, linePaint);
                    canvas.drawLine((float) (hour + 0.25) * pixelsPerHour, (float) (viewHeight - viewHeight * 0.05), (float) (hour + 0.25) * pixelsPerHour, viewHeight, linePaint);
                    canvas.drawLine((float) (hour + 0.75) * pixelsPerHour, (float) (viewHeight - viewHeight * 0.05), (float) (hour + 0.75) * pixelsPerHour, viewHeight, linePaint);

                }
            } else if (pixelsPerSecond > rule_2min && pixelsPerSecond < rule_2min * 2) {
                String time = formatTime(hour, 0, 0);
                canvas.drawText(time, x, (float) (viewHeight - viewHeight * 0.15), textPaint);
                if (hour < 24) {
                    canvas.drawLine((float) (hour + 0.5) * pixelsPerHour, (float) (viewHeight - viewHeight * 0.05), (float) (hour + 0.5) * pixelsPerHour, viewHeight, linePaint);
                }
            } else if (pixelsPerSecond <= rule_2min && (hour % 2 == 0)) {
                String time = formatTime(hour, 0, 0);
                canvas.drawText(time, x, (float) (viewHeight - viewHeight * 0.15), textPaint);
            }
        }
    }

    /**
     * Starts at 20% of the height so the top band stays clear for labels and the marker head, and
     * extends past both ends of the day like the baseline.
     */
    private void drawBackground(Canvas canvas) {
        rect.set(-screenWidth / 2, (int) (viewHeight * 0.2), (int) timelineWidth + 1 + screenWidth, viewHeight);
        canvas.drawRect(rect, backgroundPaint);
    }

    /**
     * The seconds argument is ignored and only HH:mm is produced; hour 24 yields "24:00".
     */
    private String formatTime(int hour, int minute, int second) {
        DecimalFormat f = new DecimalFormat("00");
        String time = f.format(hour) + ":" + f.format(minute);
        return time;
    }

    /**
     * Inverts the offset-to-second mapping: both branches equal seconds × pixelsPerSecond −
     * screenWidth/2, truncated toward zero, and the middle second gives 0. Example: at 0.025 px/s
     * and a width of 1080, second 36000 gives 900 − 540 = 360.
     */
    private int timeToScrollX(int seconds) {
        // 将目标秒换算为滚动偏移，使其显示在屏幕中央
        int x = 0;
        if (seconds > visibleSeconds / 2) {
            x = (int) (seconds * pixelsPerSecond - screenWidth / 2);
        } else if (seconds < visibleSeconds / 2) {
            x = -(int) (screenWidth / 2 - seconds * pixelsPerSecond);
        }
        LogUtils.i(tag, "时间轴初始偏移量" + x);
        return x;
    }

    /**
     * Splits without wrapping at a day, so 86400 gives 24:00:00. Example: 3725 gives hour 1,
     * minute 2, second 5.
     */
    private void updateTime(int sec) {

        hour = sec / 3600;
        minute = (sec - hour * 3600) / 60;
        second = sec - hour * 3600 - minute * 60;
        LogUtils.i(tag, "getTime" + hour + "---" + minute + "---" + second);
    }

    private void initView() {

        mScroller = new Scroller(context);
        rect = new Rect();
        backgroundPaint = new Paint();
        textPaint = new Paint();
        topLinePaint = new Paint();
        linePaint = new Paint();
        timeBgPaint = new Paint();
        eventPaint = new Paint();
        circlePaint = new Paint();
        centerPaint = new Paint();
        topLinePaint.setAntiAlias(true);
        topLinePaint.setColor(getResources().getColor(R.color.time_scroll_view_TopLine));
        topLinePaint.setTextAlign(Paint.Align.CENTER);

        centerPaint.setAntiAlias(true);
        centerPaint.setColor(getResources().getColor(R.color.time_scroll_view_center_line));
        centerPaint.setTextAlign(Paint.Align.CENTER);

        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.time_scroll_view_Line));
        linePaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.time_scroll_view_TopLine));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.s12));

        timeBgPaint.setAntiAlias(true);
        timeBgPaint.setColor(getResources().getColor(R.color.time_scroll_view_TimeBg));

        eventPaint.setAntiAlias(true);
        eventPaint.setStrokeWidth(3f);
        eventPaint.setColor(getResources().getColor(R.color.time_scroll_view_EventLine));

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.time_scroll_view_Bg));
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(getResources().getColor(R.color.time_scroll_view_Cricle));


        // All geometry uses the screen width, not the view's measured width, so the centre maths
        // assumes the view spans the screen.
        screenWidth = ScreenUtils.getScreenWidth(context);
        pixelsPerSecond = (screenWidth / visibleHours) / 3600f; // 根据visibleHours计算初始密度
        updateScale();
    }

    /**
     * Must follow every change to pixelsPerSecond, otherwise the ruler, the clamps and the offset
     * conversions use a stale scale.
     */
    private void updateScale() {
        pixelsPerHour = pixelsPerSecond * 3600f;
        timelineWidth = pixelsPerHour * 24;
        // The cast truncates, and visibleSeconds/2 is later an integer half.
        visibleSeconds = (int) (screenWidth / pixelsPerSecond);
        LogUtils.i(tag, "屏幕宽：" + screenWidth + "时间轴长度：" + timelineWidth + "每秒宽度：" + pixelsPerSecond + "一屏显示秒数---" + visibleSeconds);
    }

    /**
     * Starts from the final position instead of the current one, so a call made mid-animation
     * chains onto the previous target rather than the on-screen position; postInvalidate triggers
     * computeScroll.
     */
    private void smoothScrollTo(int dx, int dy) {
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        postInvalidate();
    }

    /**
     * Converts an absolute target offset into the relative delta that smoothScrollTo needs.
     */
    private void scrollToAbsolute(int x, int y) {

        final int dx = x - mScroller.getFinalX();
        final int dy = y - mScroller.getFinalY();

        smoothScrollTo(dx, dy);
    }

    /**
     * Straight-line distance between pointers 0 and 1; it needs at least two pointers down.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns 00:00:00 until updateTime has run.
     */
    public String getSelTime() {
        DecimalFormat f = new DecimalFormat("00");
        StringBuffer sb = new StringBuffer();
        sb.append(f.format(hour)).append(":").append(f.format(minute)).append(":").append(f.format(second));
        return sb.toString();
    }

    /**
     * 仅刷新视图，参数未使用
     */
    public void onScrollUpdate(int type, int hour, int minute) {

        postInvalidate();
    }

    /**
     * The order sets the layering: background first, then blocks, then ruler ticks and text, with
     * the centre marker on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        drawBackground(canvas);
        // 绘制时间块/事件块
        drawTimeBlocks(canvas);
        drawHighlights(canvas);
        // 绘制刻度
        drawRuler(canvas);
        drawCenterLine(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // viewHeight stays 0 until the first layout, so every vertical position used in drawing
        // depends on this.
        viewHeight = getHeight();
        LogUtils.i(tag, "onLayout---" + "屏幕宽：" + screenWidth + "时间轴长度：" + timelineWidth + "每秒宽度：" + pixelsPerSecond + "一屏显示秒数---" + visibleSeconds);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // autoScrolling survives detaching, because onDetachedFromWindow only clears messages, so
        // auto-scroll resumes on reattach.
        if (autoScrolling) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending auto-scroll steps so the message chain stops while detached.
        if (handler != null) {
            handler.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.debug(tag, "Action()=" + event.getAction());
        // Returning false lets the parent handle the gesture.
        if (!scrollEnabled) return false;
        float x = event.getX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Rejecting a down within 200 ms of the last one also stops the rest of that
                // gesture from reaching this view, since the down was not consumed.
                if (System.currentTimeMillis() - lastDownTime < 200) {
                    LogUtils.print("ACTION_DOWN: System.currentTimeMillis()");
                    return false;
                }
                // A new touch stops any running scroll animation in place.
                if (mScroller != null && !mScroller.isFinished()) {
                    LogUtils.print("ACTION_DOWN: !mScroller.isFinished()");
                    mScroller.abortAnimation();
                }
                lastDownTime = System.currentTimeMillis();
                lastTouchX = x;
                mode = ScrollMode.DRAG;
                break;
            // Lifting any extra finger ends both zoom and drag; moves are ignored until the next
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_1_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                mode = ScrollMode.NONE;
                break;
            case MotionEvent.ACTION_POINTER_1_DOWN:
            // Stops auto-scroll ticks while zooming; the zoom branch restarts them if
            // autoScrolling is still set.
            case MotionEvent.ACTION_POINTER_2_DOWN://双手指缩放
                lastSpacing = getFingerSpacing(event);
                mode = ScrollMode.ZOOM;
                if (handler != null) {
                    handler.removeMessages(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // On API 22 and below, moves under 2 px are skipped; lastTouchX is left unchanged,
                // so small moves add up until they pass the threshold.
                if (Build.VERSION.SDK_INT <= 22 && Math.abs(event.getX() - lastTouchX) < 2) {
                    return super.onTouchEvent(event);
                }
                if (mode == ScrollMode.DRAG) {
                    // A positive dx (the finger moving left) scrolls toward later times.
                    float dx = lastTouchX - x;
                    int finalX = mScroller.getFinalX();
                    // The edge checks test the offset before this step's dx is applied, so one
                    // step can overshoot; ACTION_UP clamps the final X afterwards.
                    if (dx < 0 && finalX < -screenWidth / 2)
                        return super.onTouchEvent(event);
                    if (dx > 0 && finalX > pixelsPerHour * 24 - screenWidth / 2)
                        return super.onTouchEvent(event);
                    if (listener != null) {
                        finalX = mScroller.getFinalX();
                        LogUtils.i(tag, "getFinalX" + finalX);
                        // Example: final X 360, pixelsPerHour 90 and visibleSeconds 43200 give
                        // 21600 + 14400 = 36000, which is 10:00:00.
                        int sec = visibleSeconds / 2 + (int) Math.rint(1f * finalX / pixelsPerHour * 3600);
                        LogUtils.i(tag, "sec" + sec);
                        // Re-targets the Scroller to the offset of the rounded second, then the
                        // startScroll below adds this move's dx on top of that target.
                        scrollToTime(sec, timeBlocks != null && timeBlocks.size() > 0);
                        updateTime(sec);
                        listener.onScrolling(SCROLL_DRAGGING, hour, minute, second);
                        LogUtils.i(tag, "MotionEvent" + hour + "---" + minute + "---" + second);
                    }
                    // Moves relative to the final position without animating toward a separate
                    // target.
                    mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), (int) dx, 0);
                    lastTouchX = x;
                    LogUtils.print("ACTION_MOVE:  mScroller.startScroll");
                    if (handler != null) {
                        handler.removeMessages(0);
                    }
                    postInvalidate();
                } else if (mode == ScrollMode.ZOOM) {
                    float x1 = event.getX(0);
                    float x2 = event.getX(1);
                    float y1 = event.getY(0);
                    float y2 = event.getY(1);
                    float newSpacing = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
                    // The 1 px dead band keeps jitter from changing the scale.
                    if (newSpacing > lastSpacing + 1) { // 放大
                        if (pixelsPerSecond <= screenWidth / 10 / 60f) {
                            pixelsPerSecond *= (newSpacing / lastSpacing);
                        }
                    }
                    if (newSpacing < lastSpacing - 1) { // 缩小
                        if (pixelsPerSecond >= screenWidth / visibleHours / 3600f) {
                            pixelsPerSecond *= (newSpacing / lastSpacing);
                        }
                    }
                    lastSpacing = newSpacing;
                    updateScale();
                    // Re-centres on the last reported time so the time under the marker stays
                    // fixed while the scale changes.
                    scrollToAbsolute(timeToScrollX(hour * 3600 + minute * 60 + second), 0);
                    if (autoScrolling) {
                        startAutoScroll();
                    }
                }
                break;
            // Clamps the final X so the marker lies between 00:00 and 24:00, then reports the time
            // under it.
            case MotionEvent.ACTION_UP:
                int finalX = mScroller.getFinalX();
                if (finalX < -screenWidth / 2) {
                    mScroller.setFinalX(-screenWidth / 2);
                }
                if (finalX > pixelsPerHour * 24 - screenWidth / 2) {
                    mScroller.setFinalX((int) pixelsPerHour * 24 - screenWidth / 2);
                }
                if (listener != null) {
                    finalX = mScroller.getFinalX();
                    LogUtils.i(tag, "getFinalX" + finalX);
                    int sec = visibleSeconds / 2 + (int) Math.rint(1f * finalX / pixelsPerHour * 3600);
                    LogUtils.i(tag, "sec" + sec);
                    scrollToTime(sec, timeBlocks != null && timeBlocks.size() > 0);
                    updateTime(sec);

                    // A lift after a two-finger gesture arrives with mode NONE and is reported as
                    // SCROLL_IDLE.
                    if (mode == ScrollMode.DRAG) {
                        listener.onScrollStopped(SCROLL_DRAG_END, hour, minute, second);
                    } else {
                        listener.onScrollStopped(SCROLL_IDLE, hour, minute, second);
                    }
                    LogUtils.i(tag, "ACTION_UP--" + hour + "---" + minute + "---" + second);

                    postInvalidate();
                }
                mode = ScrollMode.NONE;
                break;
        }
        // Consuming every handled event keeps the moves and the up coming to this view.
        return true;
    }

    public void setScrollListener(ScrollListener l) {
        this.listener = l;
    }

    /**
     * Passing false makes onTouchEvent ignore all touches.
     */
    public void setisScroll(boolean b) {
        this.scrollEnabled = b;
    }

    /**
     * 外部指定滚动到目标秒
     *
     * @param sec  目标秒
     * @param auto 未使用
     */
    public void scrollToTime(int sec, boolean auto) {
        // Animates so that second ends up under the centre marker.
        scrollToAbsolute(timeToScrollX(sec), 0);
    }

    /**
     * 从当前居中时间开始自动滚动
     */
    public void startAutoScroll() {
        // Clears any pending step first, so only one message chain runs at a time.
        stopAutoScroll();
        autoScrolling = true;//准备开始循环滚动

        int finalX = mScroller.getFinalX();
        LogUtils.i(tag, "getFinalX" + finalX);
        // Starts from the second currently under the centre, derived from the final offset.
        int sec = visibleSeconds / 2 + (int) Math.rint(1f * finalX / pixelsPerHour * 3600);
        if (handler != null) {
            handler.removeMessages(0);
        }
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = timeToScrollX(sec);//x
        msg.arg2 = sec;//对应的秒
        // The first step is sent with no delay.
        handler.sendMessage(msg);
    }

    public void stopAutoScroll() {
        autoScrolling = false;//停止循环滚动
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    /**
     * NONE ignores moves, DRAG pans with one finger and ZOOM scales with two.
     */
    private enum ScrollMode {
        NONE, DRAG, ZOOM
    }

    /**
     * Hour, minute and second come from updateTime; state is one of the SCROLL_ constants.
     */
    public interface ScrollListener {

        void onScrolling(int state, int hour, int minute, int second);

        void onScrollStopped(int state, int hour, int minute, int second);
    }

    /**
     * Despite the names, startX and endX hold seconds of the day, and drawing multiplies them by
     * pixelsPerSecond.
     */
    public static class TimeBlock {
        public int startX;
        public int endX;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the view, and
     * overriding dispatchMessage processes each step there.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                int x = msg.arg1;
                int sec = msg.arg2;
                int time;
                // Below 1 px/s the step is about 1/pixelsPerSecond seconds, so each step moves
                // roughly one pixel. Example: at 0.025 px/s, 1 % 0.025 is below 5, so time is 40
                // seconds; at 1 px/s or more, the step is 1 second.
                if (pixelsPerSecond < 1) {
                    time = 1 % pixelsPerSecond >= 5 ? (int) (1 / pixelsPerSecond) + 1 : (int) (1 / pixelsPerSecond);
                } else {
                    time = 1;
                }
                // Animates to the offset carried by this message.
                scrollToAbsolute(x, 0);

                // Each step advances the time by one interval and moves the view to match it, so
                // the centre line keeps pace with the clock at the current zoom.
                sec += time;
                x = timeToScrollX(sec);
                LogUtils.i(tag, "每次偏移量,移动时间间隔" + x + "---" + time);
                msg = new Message();
                msg.what = 0;
                msg.arg1 = x;
                msg.arg2 = sec;
                // Delaying by the interval in milliseconds makes the ruler advance in real time.
                handler.sendMessageDelayed(msg, time * 1000);
                // Reports the next step's second, the one the following message will scroll to.
                updateTime(sec);
                if (listener != null) {
                    listener.onScrolling(SCROLL_AUTO, hour, minute, second);
                }
            }
        }
    };

    //构造方法

    public TimeScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TimeScrollview(Context context, AttributeSet attrs, int defStyle) {
        // Same setup as the other constructors, with a default style attribute passed through.
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

}
