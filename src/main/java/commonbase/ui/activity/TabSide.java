package commonbase.ui.activity;

/** The button of CommonTabActivity's tab bar that was tapped. */
public enum TabSide {
    LEFT, RIGHT
}
