package device.ui.widget.TimeScale;

/** What the older cloud video time scale (TimeScaleView) tells its page. */
public interface TimeScaleCallback {

    /** Play url from position (epoch seconds). */
    void onPlay(String url, long position);

    /** The user moves to another time: what plays stops. */
    void onScrollStart();

    void onScaleStart();
}
