package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icon buttons whose art is a plain placeholder: under each shown icon it writes the word the icon is
 * heard by (its description, which the code may change with the icon's state).
 */
public class IconWordsLayout extends LinearLayout {

    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconWordsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        // white on a dark edge reads on the video and on a dark page; a light page gives its words a colour (android:textColor)
        int color = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", 0);
        wordPaint.setColor(color != 0 ? getResources().getColor(color) : Color.WHITE);
        if (color == 0) wordPaint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View icon = getChildAt(i);
            if (icon instanceof ImageView && icon.getVisibility() == VISIBLE && icon.getContentDescription() != null) {
                canvas.drawText(icon.getContentDescription().toString(), icon.getLeft() + icon.getWidth() / 2f,
                        icon.getBottom() - wordPaint.descent(), wordPaint);
            }
        }
    }
}
