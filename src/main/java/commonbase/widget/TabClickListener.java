package commonbase.widget;

/** Told of taps on CommonTabLayout's left and right buttons. */
public interface TabClickListener {
    void onButtonClick(TabButton button);
}
