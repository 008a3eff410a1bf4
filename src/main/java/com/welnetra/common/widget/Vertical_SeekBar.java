/*
 * Turns a horizontal AppCompatSeekBar into a vertical one whose progress grows from bottom to top.
 * Measurement swaps the width and height specs, drawing rotates the canvas, and onSizeChanged
 * hands the superclass swapped sizes so its track runs along the view's height. Touch handling
 * converts the finger's y position into progress. setProgress re-runs onSizeChanged, which reports
 * the current progress to the OnSlideChangeListener. Inside a scrolling container, a touch only
 * starts tracking after it moves vertically by more than the touch slop.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class Vertical_SeekBar extends AppCompatSeekBar {
    private OnSlideChangeListener slideListener;
    /**
     * When true, ACTION_DOWN only records the start y, and tracking waits for a move past
     * touchSlop.
     */
    private boolean inScrollingContainer = false;
    /**
     * Subtracted before reporting in ACTION_MOVE. It is 0, so a move reports the same 0..max
     * progress that onSizeChanged reports.
     */
    private int progressOffset = 0;
    private boolean tracking;
    private int touchSlop;
    private float touchStartY;

    /**
     * Added unscaled to the computed progress, and only when the touch lies inside the padded
     * content.
     */
    float baseProgress;


    public Vertical_SeekBar(Context context) {
        super(context);
    }


    public Vertical_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Vertical_SeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The single-argument constructor does not set touchSlop. With it touchSlop stays 0, so any
        // vertical move starts tracking inside a scrolling container.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void requestParentNoIntercept() {
        // Stops the parent, for example a scroll view, from intercepting the rest of this gesture.
        ViewParent parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * 更新seekbar状态
     */
    private void updateProgressFromTouch(MotionEvent event) {
        float base = 0.0f;
        float progress;
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int y = (int) event.getY();
        // Touches below the content clamp to 0, and touches above it clamp to 1, which is the full
        // max.
        if (y > getHeight() - getPaddingBottom()) {
            progress = 0.0f;
        } else if (y < getPaddingTop()) {
            progress = 1.0f;
        } else {
            base = baseProgress;
            // Distance from the bottom of the content as a fraction: with height 200, no padding
            // and y 50, (200 - 50 + 0) / 200 = 0.75, which gives 75 for max 100.
            progress = ((float) contentHeight - y + getPaddingTop()) / contentHeight;
        }
        int max = getMax();
        setProgress((int) (base + progress * max));
    }

    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    void startTracking() {
        tracking = true;
    }

    void stopTracking() {
        tracking = false;
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height puts the superclass's horizontal
        // track along the view, running from bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // The specs are passed swapped so the superclass measures its length against the height;
        // the result is then swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass gets swapped sizes to match the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);

        // Because setProgress and the touch handler both call this method, the listener hears
        // about each progress change, often several times per event.
        int cur = getProgress();
        if (slideListener != null)
            slideListener.onSlideChanged(this, cur);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled bar leaves events to other views; an enabled one consumes every event by
        // returning true.
        if (!isEnabled())
            return false;

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isInScrollingContainer()) {
                    touchStartY = event.getY();
                } else {
                    setPressed(true);
                    invalidate();
                    startTracking();
                    updateProgressFromTouch(event);
                    requestParentNoIntercept();
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateProgressFromTouch(event);
                } else {
                    // Only vertical movement counts toward the slop.
                    float deltaY = Math.abs(event.getY() - touchStartY);
                    if (deltaY > touchSlop) {
                        setPressed(true);
                        invalidate();
                        startTracking();
                        updateProgressFromTouch(event);
                        requestParentNoIntercept();
                    }
                }
                if (tracking) {
                    // Recomputes progress from y against the full height and replaces the value
                    // set just above: y 50 on height 200 with max 100 gives 100 - 25 = 75. Results
                    // outside 0..max are clamped by ProgressBar.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));

                    int currentProgress = getProgress() - progressOffset;
                    if (slideListener != null)
                        slideListener.onSlideChanged(this, currentProgress);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }

                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    updateProgressFromTouch(event);
                    stopTracking();
                    setPressed(false);
                } else {
                    // A tap that never passed the slop still sets progress once, by tracking just
                    // for this update.
                    startTracking();
                    updateProgressFromTouch(event);
                    stopTracking();
                }

                onSizeChanged(getWidth(), getHeight(), 0, 0);

                // The final progress comes from this formula, replacing the value set by
                // updateProgressFromTouch above.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));

                getProgress();

                invalidate();

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return true;
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    public void setOnSlideChangeListener(OnSlideChangeListener l) {
        slideListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Re-running onSizeChanged after every change is what passes the new value to the
        // listener.
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public interface OnSlideChangeListener {
        void onSlideChanged(Vertical_SeekBar slider, int progress);
    }
}
