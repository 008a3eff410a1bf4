package device.adapter;

/** The older alarm list's picks changed (AlertMsgAdapter in edit mode). */
public interface OnSelectChangeListener {

    void onSelectedCountChanged(int count);

    /** Whether every picked alarm is read already. */
    void onReadStateChanged(boolean readAll);
}
