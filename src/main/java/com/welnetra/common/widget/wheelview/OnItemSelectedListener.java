package com.welnetra.common.widget.wheelview;

/**
 * Told which item a {@link LoopView} settled on after a scroll.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
