package device.ui.widget;

/** The older device tab's shown videos (DeviceBottomVideo) have loaded. */
public interface HintListener {
    void onShowHint();
}
