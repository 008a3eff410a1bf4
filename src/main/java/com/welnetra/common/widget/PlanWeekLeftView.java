/*
 * Draws the fixed-width hour column that sits beside a weekly grid: labels from 00:00 to 24:00,
 * one every hourStep hours, plus a vertical divider on the column's right edge. onMeasure sets the
 * size to 48dp by 14 rows of 39dp. onLayout stores the real height, which becomes the divider's
 * bottom end. Both passes recompute the row height, and onDraw uses that row height to space the
 * labels.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;

/**
 * 功能： 周计划左侧的时间轴刻度
 */
public class PlanWeekLeftView extends View {

    private Paint textPaint = new Paint();                          // 文本画笔
    private Paint linePaint = new Paint();                          // 线画笔
    /**
     * With a step of 2, the label loop makes 24/2+1 = 13 labels, running from 00:00 up to and
     * including 24:00.
     */
    private int hourStep = 2;          // 每个时间节点跨度
    private float rowHeight;                // 行高
    private int viewHeight;                 // 控件高度

    public PlanWeekLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //时间刻度颜色画笔
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.default_UnClick1));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.s11));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(getResources().getColor(R.color.default_LineColor));
    }

    public PlanWeekLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlanWeekLeftView(Context context) {
        super(context);
        init();
    }

    /**
     * 画 时间轴刻度
     * @param canvas 画布
     */
    private void drawHourLabels(Canvas canvas) {
        // The baseline of label i sits at rowHeight*(i+1), so the first label is one row down and
        // the 13th is at 13 rows, inside the 14-row measured height.
        for(int i = 0; i < 24/hourStep + 1; i++) {
            String hour = String.format("%02d:00", i*hourStep);
            // The text align is CENTER, so this x is the label's horizontal center: 48dp minus the
            // width of "00:00", plus 15 px.
            canvas.drawText(hour, ScreenUtils.dip2px(48) - measureTextWidth(textPaint, "00:00")+15, rowHeight * (i+1), textPaint);
        }
    }

    /** 画左侧中间的分割线 */
    private void drawDivider(Canvas canvas) {
        // The x is 48dp, the same as the measured width, so the line runs down the right edge from
        // the first label row to the laid-out height.
        canvas.drawLine(ScreenUtils.dip2px(48), rowHeight , ScreenUtils.dip2px(48), viewHeight , linePaint);
    }

    /** 测量字体宽度 */
    public static int measureTextWidth(Paint paint, String text) {
        // A null or empty string measures as 0 and never reaches getTextWidths.
        if(text==null||text.length()<=0){
            return 0;
        }
        int iRet = 0;
        int len = text.length();
        float[] widths = new float[len];
        paint.getTextWidths(text, widths);
        for (int j = 0; j < len; j++) {
            // Each glyph width is rounded up before summing, so the total is never below the real
            // width; two glyphs of 6.2 give 14, not 12.4.
            iRet += (int)Math.ceil(widths[j]);
        }
        return iRet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画 时间轴刻度
        drawHourLabels(canvas);
        // 画左侧中间的分割线
        drawDivider(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // viewHeight is set only here, so the divider has no real length until a layout pass has
        // run.
        viewHeight = getHeight();
        rowHeight = ScreenUtils.dip2px(39);
    }

    /** 设置控件宽高 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        rowHeight = ScreenUtils.dip2px(39);
        // 设置控件 宽高
        int height = (int)(rowHeight) * 14;
        // The measure specs from the parent are ignored, so this view keeps its fixed size
        // whatever space it is offered.
        setMeasuredDimension(ScreenUtils.dip2px(48), height);
    }

}
