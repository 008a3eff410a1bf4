package com.welnetra.common.widget.wheelview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a {@link LoopView}'s scroll steps on the UI thread; the scroll tasks run on the view's
 * executor and post here.
 */
final class WheelHandler extends Handler {

    /** Redraw at the current scroll. */
    static final int WHAT_INVALIDATE = 1000;
    /** A fling has slowed down: snap to the nearest item. */
    static final int WHAT_SMOOTH_SCROLL = 2000;
    /** The wheel stopped on an item: tell the listener. */
    static final int WHAT_ITEM_SELECTED = 3000;

    private final LoopView loopView;

    WheelHandler(LoopView loopView) {
        super(Looper.getMainLooper());
        this.loopView = loopView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_INVALIDATE:
                loopView.invalidate();
                break;
            case WHAT_SMOOTH_SCROLL:
                loopView.startScrollTask(LoopView.ScrollType.FLING);
                break;
            case WHAT_ITEM_SELECTED:
                loopView.notifyListener();
                break;
            default:
                break;
        }
    }
}
