/*
 * Draws a row of weekday titles, each centered in one of seven equal columns across the view's
 * width. The titles come from a string array resource in the constructor and can be replaced
 * through setWeekString. Under an AT_MOST spec the view takes a fixed, density-scaled size instead
 * of the offered one.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;

public class WeekDayView extends View {

    /**
     * These defaults are overwritten by the resource array in the constructor.
     */
    private java.lang.String[] weekTitles = {"日", "一", "二", "三", "四", "五", "六"};
    private Paint textPaint = new Paint();
    private DisplayMetrics displayMetrics;

    public WeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekTitles = this.getResources().getStringArray(R.array.calendar_title);
        displayMetrics = getResources().getDisplayMetrics();
        textPaint.setTextSize(ScreenUtils.sp2px(13));
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.default_colorPrimary));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Each column is a seventh of the width, whatever the array's length; for a width of 700,
        // each column is 100 px.
        int itemSize = width / 7;

        for (int i = 0; i < weekTitles.length; i++) {
            java.lang.String dayTitle = weekTitles[i];
            int textWidth = (int) textPaint.measureText(dayTitle);
            // Centers the text in its column: a 30 px wide title in column 2, with 100 px columns,
            // starts at 200 + 35 = 235.
            int textX = i * itemSize + (itemSize - textWidth)/2;
            // ascent is negative, so subtracting the average of ascent and descent puts the text's
            // middle on the view's middle; ascent -30 and descent 8 place the baseline 11 px below
            // center.
            int textY = (int) (height/2 - (textPaint.ascent() + textPaint.descent())/2);
            canvas.drawText(dayTitle, textX, textY, textPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int modeMode = MeasureSpec.getMode(heightMeasureSpec);
        if (modeMode == MeasureSpec.AT_MOST) {
            // Uses 30 × density (for example 90 at 480 dpi) rather than the spec's size.
            height = (int) (30 * displayMetrics.density);
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            // Same rule for width: 300 × density, such as 900 at density 3.
            width = (int) (300 * displayMetrics.density);
        }
        this.setMeasuredDimension(width, height);
    }

    /**
     * Takes the array as given; the next draw uses it.
     */
    public void setWeekString(java.lang.String[] weeks){
        this.weekTitles = weeks;
    }
}
