/*
 * A ViewPager whose swiping can be switched off at run time through setCanScroll; the flag starts
 * true and is read on every touch event.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean canScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, both hooks return false without calling the pager, so it never
        // intercepts gestures from its children and never consumes its own; page changes made in
        // code are not affected.
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }

    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
