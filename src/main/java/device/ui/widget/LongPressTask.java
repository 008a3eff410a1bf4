package device.ui.widget;

/** An arrow of the pan/tilt panel held for a second: the camera keeps turning (status 1) until it is let go. */
class LongPressTask implements Runnable {

    private final DeviceDetailCpControlView view;
    private final int direction;

    LongPressTask(DeviceDetailCpControlView view, int direction) {
        this.view = view;
        this.direction = direction;
    }

    @Override
    public void run() {
        view.sendControl(direction, 1);
    }
}
