package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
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

    private final Paint wordPaint = wordPaint(getContext());

    public IconWordsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A row on a light page names its colour (android:textColor); otherwise white on a dark edge, for the video.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        if (a.hasValue(0)) {
            wordPaint.setColor(a.getColor(0, Color.WHITE));
            wordPaint.clearShadowLayer();
        }
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View icon = getChildAt(i);
            if (icon instanceof ImageView && icon.getVisibility() == VISIBLE && icon.getContentDescription() != null) {
                drawWord(canvas, wordPaint, this, icon, icon.getContentDescription());
            }
        }
    }

    /** The paint of a word on plain placeholder art: small, white on a dark edge, which reads on any colour. */
    static Paint wordPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 0, 0, Color.BLACK);
        return paint;
    }

    /** Writes word at the foot of icon (a view inside parent), centred on it and kept inside parent. */
    static void drawWord(Canvas canvas, Paint paint, View parent, View icon, CharSequence word) {
        float x = icon.getWidth() / 2f, y = icon.getHeight() - paint.descent() - 1;
        for (View v = icon; v != parent; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        float half = paint.measureText(word, 0, word.length()) / 2;
        canvas.drawText(word.toString(), Math.max(half, Math.min(parent.getWidth() - half, x)), y, paint);
    }
}
