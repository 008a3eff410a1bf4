/*
 * Reads display metrics, converts between dp, sp and pixels, reports the orientation, and sets
 * window flags for full-screen and immersive display. Every conversion goes through metrics(), so
 * a null context gives the same result as the context-free overloads. The window methods act on
 * the activity's current window and decor view and can be called at any time after it has one.
 */
package com.norbenia.projectframe.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen size and unit conversion. Methods without a context use the system display metrics.
 * Pixel results as int are rounded.
 */
public class ScreenUtils {

    /**
     * A null context falls back to the system resources, so the context-free overloads need no
     * activity or application.
     */
    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Height of the status bar in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier looks the dimension up by name in the platform package and returns 0 when
        // it is absent, which the id > 0 test catches.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.75 gives 44.0, which rounds to 44; 10 dp at density 1.5
        // gives 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dp2px(Context context, float dp) {
        // dpToPx has already rounded, so this and the overloads below give the same pixels as
        // dpToPx.
        return Math.round(dpToPx(context, dp));
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dip2px(float dp) {
        return dp2px(null, dp);
    }

    public static int px2dp(Context context, float px) {
        // For example, 45 px at density 3.0 gives 15 dp.
        return Math.round(px / metrics(context).density);
    }

    public static float sp2px(float sp) {
        // The sp unit uses scaledDensity, which includes the user's font scale: 14 sp at density 2
        // with font scale 1.3 gives 36.4, returned unrounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(null));
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int px2sp(Context context, float px) {
        // Divides by scaledDensity, so px2sp reverses sp2px only up to rounding.
        return Math.round(px / metrics(context).scaledDensity);
    }

    public static boolean isPortrait(Context context) {
        // An undefined orientation makes both isPortrait and isLandscape false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True when the window hides the status bar (FLAG_FULLSCREEN). */
    public static boolean isFullScreen(Activity activity) {
        // Only the window flag is read, so the system UI visibility flags set by setImmersive are
        // not seen here.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Hides the status bar. */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Lets the content draw under a transparent status bar. */
    public static void setImmersiveStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status flag left set would keep setStatusBarColor from taking effect, and
        // the bar background flag is needed for the color to be drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // OR-ing keeps the visibility flags already set; LAYOUT_STABLE keeps the insets constant
        // while the bars change.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Immersive sticky mode: status and navigation bars hidden until swiped in. */
    public static void setImmersive(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Replaces every earlier visibility flag instead of adding to them; sticky bars slide in
        // on a swipe and hide again on their own.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** True when the screen shows an on-screen navigation bar (the real height exceeds the usable one). */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // getRealMetrics counts the area the system bars take and getMetrics leaves it out; width
        // is compared too for a bar on the side in landscape.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }
}
