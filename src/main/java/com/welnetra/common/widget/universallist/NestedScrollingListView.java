/*
 * A ListView that acts as a nested scrolling child. Every nested scrolling call is forwarded to
 * one lazily created NestedScrollingChildHelper. onTouchEvent turns each vertical drag into a
 * pre-scroll dispatch and, for an unconsumed downward drag, a scroll dispatch to the parent, then
 * hands the event to ListView. nestedOffsetY adds up how far the parent moved this view during one
 * gesture, so that later events of the gesture are shifted back into the frame the gesture started
 * in. It resets on ACTION_DOWN.
 */
package com.welnetra.common.widget.universallist;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NestedScrollingListView extends ListView implements NestedScrollingChild {

    /**
     * Child component responsible for interacting with the _nested_ scrolling
     * parent.
     */
    private NestedScrollingChildHelper scrollingChildHelper;

    /**
     * Receives, from each dispatch, how far this view moved in the window; index 1 is vertical.
     * The array is reused across events.
     */
    private final int[] scrollOffset = new int[2];

    /**
     * Receives how much of a pre-scroll the parent consumed; index 1 is the vertical share that is
     * taken off the drag.
     */
    private final int[] scrollConsumed = new int[2];

    /**
     * Total vertical shift the parent applied during the current gesture; it is added to each
     * incoming event to keep coordinates in the gesture's starting frame.
     */
    private int nestedOffsetY;

    /**
     * Y of the previous event, corrected for parent movement, so the next MOVE measures only the
     * finger's own travel.
     */
    private int lastTouchY;

    public NestedScrollingListView(Context context) {
        super(context);
        init();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // intentionally does nothing
    }

    /**
     * Created on first call; all nested scrolling methods go through here, so they share one
     * helper.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (this.scrollingChildHelper == null) {
            this.scrollingChildHelper = new NestedScrollingChildHelper(this);
        }
        return this.scrollingChildHelper;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        int currentY = (int) ev.getY();

        // Reset before the shift below so that a new gesture starts unshifted.
        if (action == MotionEvent.ACTION_DOWN) {
            this.nestedOffsetY = 0;
        }
        // undo the offset applied by earlier nested scrolling in this gesture
        ev.offsetLocation(0, this.nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // save point to keep track of this gesture
                this.lastTouchY = currentY;
                this.nestedOffsetY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up and negative when it moves down; for example,
                // last 100 and current 130 give -30.
                int deltaY = this.lastTouchY - currentY;
                int oldY = getScrollY();

                // start a nested scroll with a nested scroll parent,
                // we will have the chance to consume some distance.
                startNestedScroll(SCROLL_AXIS_VERTICAL);

                // The parent may take part of the drag first. For example, with deltaY -30 and -10
                // consumed, -20 remains, and the event is moved against the view's own shift.
                if (dispatchNestedPreScroll(0, deltaY, this.scrollConsumed, this.scrollOffset)) {
                    deltaY -= this.scrollConsumed[1];
                    ev.offsetLocation(0, -this.scrollOffset[1]);
                    this.nestedOffsetY += this.scrollOffset[1];
                }

                // restore state to not mix offset coordinates
                this.lastTouchY = currentY - this.scrollOffset[1];

                // this is how much scrolling we still got to consume.
                if (deltaY < 0) {
                    // constrain scrolling to a minimum of zero (can only
                    // scroll up _to_ the top).
                    int newY = Math.max(0, oldY + deltaY);
                    // compute what was not scrolled.
                    deltaY -= newY - oldY;

                    // Only a downward drag reaches this point. With getScrollY() 0 and deltaY -20,
                    // newY stays 0 and -20 goes out as dyUnconsumed. If the parent moves, the
                    // event, the offset total and the last Y are all corrected by that offset.
                    if (dispatchNestedScroll(0, newY - deltaY, 0, deltaY, this.scrollOffset)) {
                        ev.offsetLocation(0, this.scrollOffset[1]);
                        this.nestedOffsetY += this.scrollOffset[1];
                        this.lastTouchY -= this.scrollOffset[1];
                    }
                }
                // The nested scroll is started and stopped within each MOVE event rather than
                // spanning the whole gesture.
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
        }

        // ListView always receives the event, shifted by any parent movement, so its own scrolling
        // and clicks still run.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }
}
