/*
 * Watches an activity's decor view on every global layout and tells a listener when its visibility
 * test flips, passing the height the window does not show. The listener object is returned so the
 * caller can later remove it from the same ViewTreeObserver.
 */
package com.welnetra.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

//Activity中获取键盘高度
public class KeyboardHeightWatcher {

    public interface KeyboardHeightListener {

         void onKeyboardChanged(int keyboardHeight, boolean hidden);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener watchKeyboard(Activity activity,
                                                                        final KeyboardHeightListener listener) {
        final View decorView = activity.getWindow().getDecorView();

        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastHeight = -1;
            Rect rect = new Rect();
            boolean keyboardShown = false;


            @Override
            public void onGlobalLayout() {
                rect.setEmpty();
                decorView.getWindowVisibleDisplayFrame(rect);
                // height is the visible display area, fullHeight is the decor height below that
                // area's top, and dist is the part of the decor the visible area leaves out.
                int height = rect.bottom - rect.top;
                int fullHeight = decorView.getHeight() - rect.top;
                int dist = fullHeight - height;
                if (lastHeight != dist) {
                    // A visible share above 80% reports hidden = false, and 80% or less (for
                    // example 1000 of 1920 pixels) reports hidden = true; the callback fires only
                    // when this test changes from its last reported state, which starts as false.
                    boolean currentKeyboardVisibility = ((double)height/fullHeight) > 0.8;
                    if (currentKeyboardVisibility != keyboardShown) {
                        listener.onKeyboardChanged(dist,!currentKeyboardVisibility);
                        keyboardShown = currentKeyboardVisibility;
                    }
                }
                lastHeight = fullHeight;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }
}
