/*
 * A ProgressBar that writes an optional string over itself after the bar has been drawn. The text
 * color comes from the ProgressBarWithText styleable and the size is fixed at 15sp. Each draw
 * first measures the text and the filled length of the bar. The text is drawn only when it fits
 * inside the filled part, at a position set by textPosition.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.welnetra.common.R;

/**
 * 功能： 可在progressbar中显示文本
 */
public class ProgressBarWithText extends ProgressBar {

    private String text;                                // 文本
    /**
     * Recomputed on every draw from the progress fraction; the value is in pixels.
     */
    private int progressWidth = 0;                      // 进度条长度
    /**
     * Selects where onDraw places the text; it starts as CENTER.
     */
    private TextPosition textPosition = TextPosition.CENTER;        // 文本出现的位置
    private int textSize;                               // 文本尺寸
    private int textColor;                              // 文本颜色
    private Paint textPaint;                            // 文本 画笔

    public static enum TextPosition {
        BAR_LEFT, BAR_RIGHT, CENTER;
    }

    public ProgressBarWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 读取自定义属性中的文本颜色
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarWithText, defStyle, 0);
        // The color falls back to opaque black when the attribute is not set.
        textColor = a.getColor(R.styleable.ProgressBarWithText_textColor,
                0xFF000000);
        a.recycle();

        // The size is converted from 15 scaled pixels, so it follows the display density and the
        // user's font scale.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    public synchronized void setText(String text) {
        this.text = text;
        // Each new string triggers a redraw.
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null or empty text only the bar itself is drawn.
        if(TextUtils.isEmpty(text)) return;
        Rect rect = new Rect();
        // 得到text的rectangle
        textPaint.getTextBounds(text, 0, text.length(), rect);
        int textWidth = rect.width();
        int textHeight = rect.height();
        // The filled length is the measured width times progress/max, rounded up; width 300,
        // progress 40 and max 100 give 120.
        progressWidth = (int)Math.ceil(getMeasuredWidth() * (getProgress()/(float)getMax()));
        // Text wider than the filled part is not drawn at all; at 120 px filled, a 130 px string
        // is skipped.
        if(textWidth > progressWidth) return;
        int startX = getWidth()/2 - rect.centerX();
        // Text bounds are relative to the baseline, so subtracting the bounds' center sets a
        // baseline that centers the text box on the view.
        int startY = getHeight()/2 - rect.centerY();
        switch (textPosition) {
            case CENTER:
                startX = getWidth()/2 - rect.centerX();
                break;
            case BAR_LEFT:
                // The text ends 15 px before the end of the filled part; 120 - 50 - 15 gives x =
                // 55 for a 50 px string.
                startX = (int)Math.ceil(progressWidth - textWidth - 15);
                break;
            case BAR_RIGHT:
                // x starts past the fill end by the text's own width plus 15; 120 + 50 + 15 gives
                // 185.
                startX = (int)Math.ceil(progressWidth + textWidth + 15);
                break;
            default:
                startX = getWidth()/2 - rect.centerX();
                break;
        }
        canvas.drawText(text, startX, startY, textPaint);
    }

}
