// Stand-in for android-Ultra-Pull-To-Refresh (com.pulltorefresh): a frame whose content, pulled down at its top, starts a refresh.
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one content view. A downward drag longer than a threshold, starting while the content
 * is at its top, begins a refresh (the handler's onRefreshBegin) while the frame is enabled;
 * refreshComplete() ends it.
 */
public class PtrFrameLayout extends FrameLayout {
    private PtrDefaultHandler handler;
    private boolean refreshing;
    private float downY;
    private boolean tracking;
    private final int threshold;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 6;
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        this.handler = handler;
    }

    /** Whether a refresh is running. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as if pulled. */
    public void autoRefresh() {
        if (!refreshing && handler != null) {
            refreshing = true;
            handler.onRefreshBegin(this);
        }
    }

    /** The running refresh has finished. */
    public void refreshComplete() {
        refreshing = false;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                tracking = isEnabled() && handler != null && !refreshing && handler.checkCanDoRefresh(this, content(), null);
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && ev.getY() - downY > threshold) {
                    tracking = false;
                    autoRefresh();
                }
                break;
            default:
                tracking = false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
