package commonbase.widget;

/**
 * The nav bar styles of the older screens, set with CommonNavBar.setType: the plain bar, the white
 * one, and the white one of a web page (close and share buttons).
 */
public enum NavBarType {
    DEFAULT, DEFAULTWHITE, WEBVIEW
}
