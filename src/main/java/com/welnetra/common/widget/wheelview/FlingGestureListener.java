package com.welnetra.common.widget.wheelview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling on a {@link LoopView} into its inertial scroll.
 */
final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final LoopView loopView;

    FlingGestureListener(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        loopView.startFling(velocityY);
        return true;
    }
}
