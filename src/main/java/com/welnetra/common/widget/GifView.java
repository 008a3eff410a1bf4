/*
 * Image view that can also play an animated image. When the view's XML src is a resource, it is
 * decoded as a Movie. While the isGifImage flag is on, each draw paints the current frame over the
 * normal image and then requests another draw.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.welnetra.common.R;

/**
 * 图片显示有Gif效果
 */

public class GifView extends AppCompatImageView {
    private Movie movie;
    /**
     * 0 until the first animated draw, which records the clock; frame times are measured from it.
     */
    private long startTime;
    private boolean isGif;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifView);
        isGif = typedArray.getBoolean(R.styleable.GifView_isGifImage, false);
        typedArray.recycle();
        // 代码创建时没有属性
        if (attrs == null) {
            return;
        }
        // 拿到src的id
        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (id != 0) {
            // 解析为动画
            movie = Movie.decodeStream(getResources().openRawResource(id));
        }
    }

    private void drawGif(Canvas canvas) {
        // 毫秒值
        long now = SystemClock.uptimeMillis();
        // 第一次播放
        if (0 == startTime) {
            startTime = now;
        }
        if (null != this.movie) {
            int duration = this.movie.duration();
            // 相对时间
            int playTime = duration == 0 ? 0 : (int) ((now - startTime) % duration);
            this.movie.setTime(playTime);
            this.movie.draw(canvas, 0, 0);
            // 显示下一帧
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isGif) {
            drawGif(canvas);
        }
    }

    /**
     * Only switches drawing on or off. The movie is loaded once from XML, so turning this on for a
     * view made in code draws nothing extra.
     */
    public void setIsGifImage(boolean isGif) {
        this.isGif = isGif;
    }
}
