// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): a layout that starts a refresh when pulled down at its top.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

/**
 * Vertical layout around the content. A downward drag past a threshold that starts while the
 * first child is at its top calls the listener's onRefresh; finishRefresh() ends the refresh.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private SimpleMultiPurposeListener listener;
    private boolean refreshing;
    private boolean tracking;
    private float downY;
    private final int threshold;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 6;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    /** Starts a refresh as if pulled. */
    public boolean autoRefresh() {
        if (refreshing || listener == null) {
            return false;
        }
        refreshing = true;
        listener.onRefresh(this);
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                tracking = !refreshing && (content == null || !content.canScrollVertically(-1));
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
