package commonbase.widget.avlib.listener;

/** What VideoPushDriver asks and tells the screen that pushes a phone live. */
public interface VideoPushListener {
    /** Whether the user is logged in (only then is the live's chat room joined). */
    boolean isLogin();

    /** The chat room's login line was tapped. */
    void toLogin();

    void onShare();

    /** The push was cut off. */
    void onNetworkError();

    void onPasswordSetting();
}
