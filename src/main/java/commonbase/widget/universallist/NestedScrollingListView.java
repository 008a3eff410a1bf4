/*
 * A ListView that acts as a nested-scrolling child, passing every NestedScrollingChild call to a
 * NestedScrollingChildHelper that is created on first use. onTouchEvent turns each vertical drag
 * step into pre-scroll and scroll dispatches to a nested parent. It shifts the event by whatever
 * the parent reports, keeps that shift for the rest of the gesture, and hands the adjusted event
 * to ListView.
 */
package commonbase.widget.universallist;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 滑动冲突处理-ListView
 */
public class NestedScrollingListView extends ListView implements NestedScrollingChild {

    private NestedScrollingChildHelper scrollingChildHelper;

    private int lastY;

    /**
     * Passed as the consumed array in dispatchNestedPreScroll, so index 1 holds the vertical
     * distance the parent took.
     */
    private final int[] scrollOffset = new int[2];

    /**
     * Passed as the window-offset array in dispatchNestedPreScroll and in dispatchNestedScroll, so
     * index 1 holds how far this view moved on screen.
     */
    private final int[] scrollConsumed = new int[2];

    /**
     * Shift added up over one gesture and applied to every later event, so ListView sees
     * coordinates as if the view had not moved.
     */
    private int nestedOffsetY;

    /**
     * Ignores its argument and never calls the helper, so the enabled state reported below is only
     * the helper's own.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (scrollingChildHelper == null) {
            scrollingChildHelper = new NestedScrollingChildHelper(this);
        }
        return scrollingChildHelper;
    }

    public NestedScrollingListView(Context context) {
        super(context);
        initScrolling();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrolling();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrolling();
    }

    private void initScrolling() {
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        int y = (int) ev.getY();
        // Reset before the offset is applied, so a new gesture starts without the previous
        // gesture's shift.
        if (action == MotionEvent.ACTION_DOWN) nestedOffsetY = 0;
        ev.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                nestedOffsetY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved up.
                int dy = lastY - y;

                int oldY = getScrollY();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);

                // The arrays are passed as (consumed, offsetInWindow), so dy loses what the parent
                // consumed and the event is moved back by the view's on-screen shift.
                if (dispatchNestedPreScroll(0, dy, scrollOffset, scrollConsumed)) {
                    dy -= scrollOffset[1];
                    ev.offsetLocation(0, -scrollConsumed[1]);
                    nestedOffsetY += scrollConsumed[1];
                }

                // Storing the shifted position keeps the next dy from counting the view's own
                // movement as a finger move.
                lastY = y - scrollConsumed[1];
                // Runs only when the finger moves down; for example oldY 0 and dy -30 give
                // newScrollY 0, so dy stays -30 and the call reports 30 consumed and -30
                // unconsumed.
                if (dy < 0) {
                    int newScrollY = Math.max(0, oldY + dy);
                    dy -= newScrollY - oldY;
                    if (dispatchNestedScroll(0, newScrollY - dy, 0, dy, scrollConsumed)) {
                        ev.offsetLocation(0, scrollConsumed[1]);
                        nestedOffsetY += scrollConsumed[1];
                        lastY -= scrollConsumed[1];
                    }
                }
                // Each move event opens and closes its own nested scroll.
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
            default:
                break;
        }
        // ListView handles the event with all the offsets applied above.
        return super.onTouchEvent(ev);
    }
}
