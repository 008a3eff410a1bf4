/*
 * A grid view that measures itself tall enough to hold all its rows at once, rather than a height
 * bounded by its parent.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class DevicesInfoPureGridView extends GridView {

    public DevicesInfoPureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DevicesInfoPureGridView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift gives the largest size a MeasureSpec can hold, since its top two bits store
        // the mode; with AT_MOST, the grid takes the summed height of its rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
