package com.welnetra.common.widget.wheelview;

/**
 * Scrolls a {@link LoopView} by offset pixels in small 10 ms steps (a tenth of what is left,
 * at least one pixel), then tells the listener which item is centred.
 */
final class SmoothScrollRunnable implements Runnable {

    private final LoopView loopView;
    private final int offset;
    private int remaining = Integer.MAX_VALUE;

    SmoothScrollRunnable(LoopView loopView, int offset) {
        this.loopView = loopView;
        this.offset = offset;
    }

    @Override
    public void run() {
        if (remaining == Integer.MAX_VALUE) {
            remaining = offset;
        }
        int step = (int) (remaining * 0.1f);
        if (step == 0) {
            step = remaining < 0 ? -1 : 1;
        }
        if (Math.abs(remaining) <= 1) {
            loopView.totalScrollY += remaining;
            remaining = 0;
            loopView.cancelScheduled();
            loopView.handler.sendEmptyMessage(WheelHandler.WHAT_INVALIDATE);
            loopView.handler.sendEmptyMessage(WheelHandler.WHAT_ITEM_SELECTED);
            return;
        }
        loopView.totalScrollY += step;
        remaining -= step;
        loopView.handler.sendEmptyMessage(WheelHandler.WHAT_INVALIDATE);
    }
}
