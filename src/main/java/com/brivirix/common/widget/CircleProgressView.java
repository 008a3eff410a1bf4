/*
 * Draws a circular progress ring: a full background circle, an arc from 12 o'clock sized by
 * progress/maxProgress, the progress number followed by a smaller "M", and an optional hint line
 * above it. The setters store values in fields and onDraw reads them on every pass. Only
 * setProgress requests a redraw, so setMaxProgress and setmTxtHint show up at the next redraw.
 * Colours are looked up from resources through the stored context each time the view draws.
 */
package com.brivirix.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.welnetra.common.R;

/**
 * function：圆形进度条
 */
public class CircleProgressView extends View {
    private final Context context;
    /**
     * Until the setters are called, the ring shows 30 of 100.
     */
    private int maxProgress = 100;
    private int progress = 30;
    private final RectF arcRect;
    private final Paint paint;
    private String hintText;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        arcRect = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A non-square view is clamped to its smaller side, so the ring is a circle anchored at
        // the top-left. For example, a 300x200 view draws a 200x200 ring, and the text is centred
        // on that ring.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        //启动抗锯齿
        paint.setAntiAlias(true);
        //设置画笔颜色
        paint.setColor(context.getResources().getColor(R.color.default_about_hint));
        canvas.drawColor(Color.TRANSPARENT);
        //宽度
        paint.setStrokeWidth(15f);
        //空心
        paint.setStyle(Paint.Style.STROKE);

        //用于定义的圆弧的形状和大小的界限
        arcRect.left = 7;
        // The inset of 7 on every side is about half the 15px stroke, which keeps the stroke
        // inside the view. For a 200px square, the arc box spans 7 to 193.
        arcRect.top = 7;
        arcRect.right = (width - 7);
        arcRect.bottom = (height - 7);

        // 绘制背景
        canvas.drawArc(arcRect, -90, 360, false, paint);

        // 绘制进度
        paint.setColor(context.getResources().getColor(R.color.default_colorPrimary));
        // The sweep runs clockwise from -90 degrees, that is, from the top. The float cast avoids
        // integer division, which would give 0 whenever progress is below the maximum. With the
        // defaults of 30/100, the sweep is 108 degrees.
        canvas.drawArc(arcRect, -90, ((float) progress / maxProgress) * 360, false, paint);

        //绘制中间MB文字
        //宽度
        paint.setStrokeWidth(2f);
        String text = progress + "";
        //字体大小
        int textHeight = height / 5;
        //设置画笔颜色
        paint.setColor(context.getResources().getColor(R.color.default_colorPrimary));
        // The number's size is a fifth of the side, so a 200px ring uses 40px text.
        paint.setTextSize(textHeight);
        //计算文字长度
        int i = (int) paint.measureText(text, 0, text.length());
        // The fill style gives solid glyphs. The number is shifted 20px left of centre to make
        // room for the half-size "M", which starts at the number's right edge on the same
        // baseline, height/2 + textHeight/2.
        paint.setStyle(Paint.Style.FILL);
        //第一个文字居中
        canvas.drawText(text, (width / 2) - (i / 2) - 20, (height / 2) + (textHeight / 2), paint);
        //第二个M
        paint.setTextSize(textHeight / 2);
        //绘制文字
        canvas.drawText("M", (width / 2) + (i / 2) - 20, (height / 2) + (textHeight / 2), paint);

        //绘制提示文字
        if (!TextUtils.isEmpty(hintText)) {
            // The hint uses a twelfth of the side and is centred horizontally near the upper
            // third. For 200px, the size is 16 and the baseline is 66 + 8 = 74.
            text = hintText;
            //设置画笔宽度
            paint.setStrokeWidth(2f);
            //设置字体大小
            textHeight = height / 12;
            //设置字体大小
            paint.setTextSize(textHeight);
            //设置画笔颜色
            paint.setColor(context.getResources().getColor(R.color.default_UnClick2));
            //获取文字宽度
            i = (int) paint.measureText(text, 0, text.length());

            paint.setStyle(Paint.Style.FILL);
            //绘制文字
            canvas.drawText(text, (width / 2) - (i / 2), (height / 3) + (textHeight / 2), paint);

        }
    }

    /**
     * 最大进度
     *
     * @param maxProgress
     */
    public void setMaxProgress(int maxProgress) {
        // This does not invalidate, so the new maximum appears only after another redraw, such as
        // one triggered by setProgress.
        this.maxProgress = maxProgress;
    }

    /**
     * 进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // invalidate schedules onDraw, so the arc and the number both pick up the new value.
        this.progress = progress;
        //调用方法重新绘制
        invalidate();

    }

    public void setmTxtHint(String text) {
        // Like setMaxProgress, this does not request a redraw.
        hintText = text;
    }

}
