/*
 * Draws each rectangle in its list as an unfilled outline, 6dp wide, in the primary color. The
 * three constructors all set up the same paint. onSizeChanged, onMeasure and onDraw also write a
 * debug log line each time they run.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能： 绘制矩形选择框
 */
public class PlayerView extends View {

    private Paint strokePaint;              // 线画笔
    /**
     * The rectangles are in this view's own coordinates and are drawn in list order; an empty list
     * draws nothing.
     */
    private List<RectF> rects = new ArrayList<>();              // 需要绘制的矩形框

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }


    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.default_colorPrimary));
        strokePaint.setStyle(Paint.Style.STROKE); // 空心
        // A stroke is centered on the shape's edge, so half of the 6dp width (3dp) falls outside
        // each rectangle.
        strokePaint.setStrokeWidth(ScreenUtils.dip2px(context, 6f));
    }

    public PlayerView(Context context) {
        super(context);
        initPaint(context);
    }

    private void drawRects(Canvas canvas) {
        for (RectF rectF: rects){
            canvas.drawRect(rectF, strokePaint);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtils.debug("PlayerView","onSizeChanged");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.debug("PlayerView","onMeasure");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.debug("PlayerView","onDraw");

        // 画出 所有矩形框
        drawRects(canvas);

    }
}
