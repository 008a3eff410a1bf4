package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A horizontal time ruler over one day (0 to 86399 seconds) for playback. The time under the
 * centre line is the current time; recorded spans are drawn as bars. Dragging moves the ruler:
 * while the finger moves the listener gets {@link OnTimeChangedListener#onTimeScrolling}, and
 * when it is lifted {@link OnTimeChangedListener#onTimeChangedFinish}.
 */
public class TimeRuleView extends View {

    public static final int MAX_TIME = 24 * 60 * 60 - 1;

    /** A recorded span, in seconds of the day. */
    public static class TimePart {
        public int start;
        public int end;
    }

    /** A cloud-recorded span, in seconds of the day. */
    public static class TimeSlot extends TimePart {
    }

    /**
     * Ruler moves. Each callback hands on to onTimeChanged unless overridden, so a listener may
     * take either the live time while dragging (onTimeScrolling) or only the end of a drag
     * (onTimeChangedFinish).
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(int time);

        /** The finger moved the ruler to time. */
        default void onTimeScrolling(int time) {
            onTimeChanged(time);
        }

        /** The finger was lifted at time. */
        default void onTimeChangedFinish(int time) {
            onTimeChanged(time);
        }
    }

    /** Seconds per pixel at one dp: 10 seconds per dp, so one hour is 360 dp. */
    private static final float SECONDS_PER_DP = 10f;

    private final List<TimePart> parts = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint partPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private OnTimeChangedListener listener;
    private int currentTime;
    private boolean dragging;
    private float lastX;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF999999);
        linePaint.setStrokeWidth(density);
        partPaint.setColor(0x802E8BF0);
        cursorPaint.setColor(0xFF2E8BF0);
        cursorPaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * "HH:mm:ss" of a second of the day, e.g. 71440 gives "19:50:40".
     */
    public static String formatTime(int time) {
        int t = Math.max(0, time);
        return String.format(Locale.US, "%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /** Puts time (seconds of the day) under the centre line, without a callback. */
    public void setCurrentTime(int time) {
        currentTime = clamp(time);
        invalidate();
    }

    /** Same as {@link #setCurrentTime(int)}. */
    public void moveToTime(int time) {
        setCurrentTime(time);
    }

    /** The playback reached time; ignored while the user drags the ruler. */
    public void updatePlayTime(int time) {
        if (!dragging) {
            setCurrentTime(time);
        }
    }

    public int getCurrentTime() {
        return currentTime;
    }

    /** Shows these recorded spans instead of the current ones. */
    public void setTimePartList(List<? extends TimePart> list) {
        parts.clear();
        if (list != null) {
            parts.addAll(list);
        }
        invalidate();
    }

    /** Removes all recorded spans. */
    public void clearParts() {
        parts.clear();
        invalidate();
    }

    /** Same as {@link #clearParts()}. */
    public void clearTimeParts() {
        clearParts();
    }

    private float secondsPerPixel() {
        return SECONDS_PER_DP / density;
    }

    private float xOf(int time) {
        return getWidth() / 2f + (time - currentTime) / secondsPerPixel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        canvas.drawLine(0, height - density, getWidth(), height - density, linePaint);
        for (TimePart part : parts) {
            canvas.drawRect(xOf(part.start), height / 2f, xOf(part.end), height - density, partPaint);
        }
        // A mark every 10 minutes, labelled every hour.
        for (int t = 0; t <= MAX_TIME + 1; t += 600) {
            float x = xOf(t);
            if (x < 0 || x > getWidth()) {
                continue;
            }
            boolean hour = t % 3600 == 0;
            canvas.drawLine(x, height - (hour ? 12 : 6) * density, x, height, linePaint);
            if (hour) {
                canvas.drawText(formatTime(t).substring(0, 5), x, height - 16 * density, textPaint);
            }
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, height, cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - lastX;
                int seconds = (int) (dx * secondsPerPixel());
                if (seconds != 0) {
                    lastX = event.getX();
                    currentTime = clamp(currentTime - seconds);
                    invalidate();
                    if (listener != null) {
                        listener.onTimeScrolling(currentTime);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (listener != null) {
                        listener.onTimeChangedFinish(currentTime);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static int clamp(int time) {
        return Math.max(0, Math.min(MAX_TIME, time));
    }
}
