/*
 * Draws a row of bold tab labels, each coloured by its selected flag, with a short vertical
 * divider after the first label. onSizeChanged places every entry in the tabs list, storing its x
 * in setWidth and its text baseline in setHeight, and onDraw reads those positions back. The list
 * starts empty, and positions are computed only on a size change, so entries changed afterwards
 * keep their old places until the next one.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * tab 视图
 * 支持自定tab的颜色
 */

public class TabView extends View {
    private int defaultColor;
    private int selectedColor;
    private Paint paint;
    private List<ScaleInfo> tabs;
    private int tabTextSize;
    private int tabMargin;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        tabs = new ArrayList<>();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(tabTextSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabView);
        // When an attribute is absent, the text size falls back to 14 dp, the gap to 20 dp, and
        // the two colours to the app colour resources.
        tabTextSize = a.getDimensionPixelSize(R.styleable.TabView_tabTextSize, ScreenUtils.dpToPx(context, 14.0F));
        tabMargin = a.getDimensionPixelSize(R.styleable.TabView_tabMargin, ScreenUtils.dpToPx(context, 20.0F));
        defaultColor = a.getColor(R.styleable.TabView_defaultTextColor, ContextCompat.getColor(context, R.color.default_main_text));
        selectedColor = a.getColor(R.styleable.TabView_selectedTextColor, ContextCompat.getColor(context, R.color.default_theme_color));
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float offsetX = 0f;
        for(int i = 0; i < tabs.size(); i++) {
            ScaleInfo info = tabs.get(i);
            // The x of tab i is the sum of the earlier tabs' text widths plus i gaps. Example:
            // names 10 and 20 px wide with a 20 px gap give x values 0, 30 and then 70.
            info.setWidth(offsetX + i * tabMargin);
            // The baseline sits at half the view height, computed by integer division.
            info.setHeight(h / 2);
            offsetX += paint.measureText(tabs.get(i).getName());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTabs(canvas);
    }

    private void drawTabs(Canvas canvas) {
        for (int i = 0; i < tabs.size(); i++) {
            if(tabs.get(i).isSelected()) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(defaultColor);
            }
            canvas.drawText(tabs.get(i).getName(), tabs.get(i).getWidth(), tabs.get(i).getHeight(), paint);
            if(i == 0) {
                paint.setColor(defaultColor);
                // The divider sits half a gap (integer-divided) left of the second tab and spans
                // one text size above the baseline. It reads tabs.get(1), so drawing the first tab
                // needs a second entry to exist. Example: a second tab at x 30 with a 20 px gap
                // puts the line at x 20.
                float startX = tabs.get(i + 1).getWidth() - tabMargin / 2;
                canvas.drawLine(startX, tabs.get(i).getHeight() - tabTextSize, startX, tabs.get(i).getHeight(), paint);
            }

        }
    }
}
