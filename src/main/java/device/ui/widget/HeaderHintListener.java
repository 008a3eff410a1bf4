package device.ui.widget;

/** The older device tab's device list (DeviceHeaderList) has loaded: whether it is empty. */
public interface HeaderHintListener {
    void onShowHint(boolean noDevice);
}
