/*
 * A seek bar that ignores all touch input, so only code can change its progress; the two-argument
 * constructor applies the platform's default seek bar style.
 */
package device.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DeviceSeekBar extends AppCompatSeekBar {
    /**
     * Constructor used to create seek bars.
     */
    public DeviceSeekBar(Context context) {
        super(context);
    }

    public DeviceSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DeviceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines every event, including ACTION_DOWN, so no drag or tap moves the
        // thumb.
        return false;
    }
}
