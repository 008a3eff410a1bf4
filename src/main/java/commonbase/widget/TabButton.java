package commonbase.widget;

/** The button of CommonTabLayout that was tapped. */
public enum TabButton {
    LEFT, RIGHT
}
