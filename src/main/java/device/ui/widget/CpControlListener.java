package device.ui.widget;

import android.view.View;

/** What the older pan/tilt panel (DeviceDetailCpControlView) tells its screen. */
public interface CpControlListener {

    /** An arrow is held: 1 up, 2 down, 3 left, 4 right. */
    void setResControlDirection(int flag);

    /** The arrow was let go. */
    void onPlayToggle();

    /** The panel's close button. */
    void onCpControlClick(View v);
}
