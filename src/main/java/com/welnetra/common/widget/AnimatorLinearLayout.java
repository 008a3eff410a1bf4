/*
 * A LinearLayout that switches between a collapsed height and an expanded height when its first
 * child is touched. The collapsed height is the first child's height and the expanded height is
 * its own measured height. onLayout captures both heights once and attaches the touch listener,
 * onTouchToggle flips the state, and setExpanded animates the layout height between the two values
 * over 300 ms. onMeasure sums the children's heights when the height spec is AT_MOST.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.norbenia.projectframe.util.LogUtils;

/**
 * 带动画的线性布局
 */

public class AnimatorLinearLayout extends LinearLayout {
    private static final String TAG = "AnimatorLinearLayout";


    /**
     * A collapsedHeight of 0 means the heights have not been captured yet; once non-zero, onLayout
     * no longer changes either value.
     */
    private int collapsedHeight;
    private int expandedHeight;
    /**
     * Tracks the state the last touch asked for. Calling setExpanded directly does not change it.
     */
    private boolean expanded = false;


    public AnimatorLinearLayout(Context context) {
        this(context, null);
    }

    public AnimatorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AnimatorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * When false, touches still flip expanded but nothing animates, so the caller must call
     * setExpanded itself.
     */
    private boolean autoAnimator = true;

    private void initView(Context context) {

    }

    /**
     * Consumes only ACTION_DOWN. Returning false for other actions leaves them to the child's own
     * touch handling.
     */
    private boolean onTouchToggle(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            expanded = !expanded;
            if (autoAnimator) {
                setExpanded(expanded);
            }
            return true;
        }
        return false;
    }


    /**
     * Animates as floats and truncates each frame to an int height. With the accelerate
     * interpolator, a run from 100 to 400 starts slowly and reaches 400 at 300 ms.
     */
    private void animateHeight(int fromValue, int toValue) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromValue, toValue);//属性动画
        valueAnimator.setInterpolator(new AccelerateInterpolator());//动画加速器
        valueAnimator.addUpdateListener(animator -> {
            float height = (float) animator.getAnimatedValue();
            LogUtils.debug(TAG, "Animator value: " + height);
            // Rewriting the existing layout params and calling setLayoutParams asks for a new
            // layout on every frame.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = (int) height;
            setLayoutParams(params);
        });
        valueAnimator.setDuration(300);//动画执行时间
        valueAnimator.start();

    }

    public void setExpanded(final boolean expanded) {
        if (expanded) {
            animateHeight(collapsedHeight, expandedHeight);
        } else {
            animateHeight(expandedHeight, collapsedHeight);
        }
    }

    public void setAutoAnimator(boolean autoAnimator) {
        this.autoAnimator = autoAnimator;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LogUtils.debug(TAG, "onLayout");
        View childView = this.getChildAt(0);
        if (childView != null) {
            // The view's own height at that first layout becomes the expanded size.
            if (collapsedHeight == 0) {
                collapsedHeight = childView.getMeasuredHeight();
                expandedHeight = this.getMeasuredHeight();
            }
            LogUtils.debug(TAG, "onMeasure childViewHeight: " + collapsedHeight + "  moveHeight: " + expandedHeight);
            // The touch listener is set again on every layout pass.
            childView.setOnTouchListener(this::onTouchToggle);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        LogUtils.debug(TAG, "onMeasure width: " + widthSpecSize + "  height: " + heightSpecSize);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        // With no children the view measures 0 x 0.
        if (childCount == 0) {
            setMeasuredDimension(0, 0);
        } else {
            // In AT_MOST mode the height is the sum of all children's measured heights, whatever
            // the spec's limit; children of 120 and 80 give 200. Any other mode uses the spec
            // size, and the width is always the spec size.
            if (MeasureSpec.AT_MOST == heightSpecMode)
            {
                int childHeight = 0;
                for (int i = 0, count = getChildCount(); i < count; i++) {
                    View childView = getChildAt(i);
                    childHeight += childView.getMeasuredHeight();
                }
                LogUtils.debug(TAG, "onMeasure childHeight: " + childHeight);
                setMeasuredDimension(widthSpecSize, childHeight);
            } else {
                setMeasuredDimension(widthSpecSize, heightSpecSize);
            }
        }
    }
}
