// Stand-in for android-Ultra-Pull-To-Refresh (com.pulltorefresh): a frame whose content, pulled down at its top, starts a refresh.
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/** The frame with the classic header; the header is not drawn by the stand-in. */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
