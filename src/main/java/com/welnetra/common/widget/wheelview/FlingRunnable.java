package com.welnetra.common.widget.wheelview;

/**
 * One 10 ms step of a fling: moves the wheel by the current speed and slows it down; a slow
 * wheel is handed to the snap scroll. Without looping the wheel stops at the first and last item.
 */
final class FlingRunnable implements Runnable {

    /** Speeds are in pixels per second; below this the fling ends. */
    private static final float MIN_VELOCITY = 20f;
    /** The fastest fling taken, in pixels per second. */
    private static final float MAX_VELOCITY = 2000f;

    private final LoopView loopView;
    /** Pixels per second; a finger moving up (negative) scrolls forward. */
    private float velocity;
    private boolean started;

    FlingRunnable(LoopView loopView, float velocityY) {
        this.loopView = loopView;
        this.velocity = velocityY;
    }

    @Override
    public void run() {
        if (!started) {
            velocity = Math.max(-MAX_VELOCITY, Math.min(MAX_VELOCITY, velocity));
            started = true;
        }
        if (Math.abs(velocity) <= MIN_VELOCITY) {
            loopView.cancelScheduled();
            loopView.handler.sendEmptyMessage(WheelHandler.WHAT_SMOOTH_SCROLL);
            return;
        }
        int step = (int) (velocity * 10f / 1000f);
        loopView.totalScrollY -= step;
        if (!loopView.isLoop && loopView.items != null && !loopView.items.isEmpty()) {
            float slot = loopView.lineSpacing * loopView.itemHeight;
            float top = -loopView.currentIndex * slot;
            float bottom = (loopView.items.size() - 1 - loopView.currentIndex) * slot;
            if (loopView.totalScrollY <= top) {
                loopView.totalScrollY = (int) top;
                velocity = 0;
            } else if (loopView.totalScrollY >= bottom) {
                loopView.totalScrollY = (int) bottom;
                velocity = 0;
            }
        }
        // Slows down by a fifth of the speed per step, faster while the wheel is fast.
        velocity = velocity < 0f ? velocity + Math.max(MIN_VELOCITY, -velocity / 5f)
                : velocity - Math.max(MIN_VELOCITY, velocity / 5f);
        loopView.handler.sendEmptyMessage(WheelHandler.WHAT_INVALIDATE);
    }
}
