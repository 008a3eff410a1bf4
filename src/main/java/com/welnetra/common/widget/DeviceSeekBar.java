/*
 * A seek bar that shows progress but never responds to touch, so only code can change its value.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DeviceSeekBar extends AppCompatSeekBar {

    public DeviceSeekBar(Context context) {
        super(context);
    }

    public DeviceSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DeviceSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch unhandled, so the thumb cannot be dragged.
        return false;
    }
}
