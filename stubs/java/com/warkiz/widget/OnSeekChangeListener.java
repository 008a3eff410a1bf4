// Stand-in for IndicatorSeekBar (com.warkiz.widget): a seek bar that reports seeking with its parameters.
package com.warkiz.widget;

/** Told while the bar moves and when a drag starts and stops. */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
