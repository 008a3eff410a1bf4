package com.welnetra.common.widget.wheelview;

/**
 * Tells a {@link LoopView}'s listener the item the wheel stopped on.
 */
final class ItemSelectedRunnable implements Runnable {

    private final LoopView loopView;

    ItemSelectedRunnable(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public void run() {
        if (loopView.listener != null) {
            loopView.listener.onItemSelected(loopView.getSelectedItem());
        }
    }
}
