/*
 * ViewPager whose swipe paging works only after setScroll(true); scrollEnabled starts false. While
 * off, it never intercepts, so child views still get their touches, and the pager consumes its own
 * touches without turning pages.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private boolean scrollEnabled;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollEnabled)
            return super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollEnabled)
            return super.onTouchEvent(ev);
        return true;
    }

    public void setScroll(boolean isEnabled){
        //不可滑动时不拦截事件，且自身消费触摸事件而不翻页
        scrollEnabled = isEnabled;
    }
}
