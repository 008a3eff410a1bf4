package com.norbenia.projectframe.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays the GIF given as android:src (a raw or drawable resource holding GIF data). When the
 * resource is not a GIF the view shows it like a plain ImageView. {@link #setPaused(boolean)}
 * freezes the current frame and resumes from it.
 */
public class GifView extends ImageView {

    private Movie movie;
    /** Uptime at which frame 0 would have been shown; shifted on resume so playback continues. */
    private long movieStart;
    private int currentTime;
    private boolean paused;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            if (id != 0) {
                try {
                    movie = Movie.decodeStream(getResources().openRawResource(id));
                } catch (Exception e) {
                    movie = null;
                }
                if (movie != null && movie.duration() <= 0 && movie.width() <= 0) movie = null;
            }
        }
    }

    /** Plays the GIF held in the raw resource id (the older device screens set theirs this way). */
    public void setMovieResource(int id) {
        try {
            movie = Movie.decodeStream(getResources().openRawResource(id));
        } catch (Exception e) {
            movie = null;
        }
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        if (this.paused == paused) return;
        this.paused = paused;
        if (!paused) {
            movieStart = SystemClock.uptimeMillis() - currentTime;
        }
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) movieStart = now;
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            currentTime = (int) ((now - movieStart) % duration);
        }
        movie.setTime(currentTime);
        float scale = Math.min(getWidth() / (float) Math.max(1, movie.width()), getHeight() / (float) Math.max(1, movie.height()));
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!paused && getVisibility() == VISIBLE) invalidate();
    }
}
