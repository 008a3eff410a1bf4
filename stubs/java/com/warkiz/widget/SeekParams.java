// Stand-in for IndicatorSeekBar (com.warkiz.widget): a seek bar that reports seeking with its parameters.
package com.warkiz.widget;

/** What a seek reports: the bar, its progress and whether the user moved it. */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
