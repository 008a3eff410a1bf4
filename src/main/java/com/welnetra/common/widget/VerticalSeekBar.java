/*
 * Keeps a progress value clamped to 0..maxProgress and draws it as a two-coloured track with an
 * optional thumb drawable at the split point. Setters turn dp into pixels with the screen density
 * and redraw; touches map the finger position to a value through setProgress, so touch and code
 * share one clamp.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a track with a thumb, upright (orientation 1, 0 at the bottom) or lying
 * (orientation 0, 0 at the left). Sizes given in the setters are dp.
 */
public class VerticalSeekBar extends View {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int orientation = VERTICAL;
    private int selectColor = 0xFF2E8BF0;
    private int unSelectColor = 0xFFDDDDDD;
    /**
     * Track thickness in pixels; the constructor defaults are 4 dp for the track and 20 dp for the
     * thumb.
     */
    private float innerProgressWidth;
    /**
     * Thumb size in pixels; half of it is kept free at each track end so the thumb stays inside
     * the view at 0 and at the maximum.
     */
    private int thumbWidth;
    private int thumbHeight;
    private Drawable thumb;
    private int progress;
    private int maxProgress = 100;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        innerProgressWidth = 4 * density;
        thumbWidth = thumbHeight = (int) (20 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** {@link #VERTICAL} (1) or {@link #HORIZONTAL} (0). */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    /** Colour of the track up to the thumb. */
    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    /** Colour of the track past the thumb. */
    public void setUnSelectColor(int color) {
        unSelectColor = color;
        invalidate();
    }

    /** Track thickness in dp. */
    public void setmInnerProgressWidth(int widthDp) {
        innerProgressWidth = widthDp * density;
        invalidate();
    }

    /** Thumb size in dp. */
    public void setThumbSize(int widthDp, int heightDp) {
        thumbWidth = (int) (widthDp * density);
        thumbHeight = (int) (heightDp * density);
        invalidate();
    }

    /** Thumb drawable resource. */
    public void setThumb(int resId) {
        thumb = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** The largest progress; 0 or less keeps the bar at its start. */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Re-applies the clamp, so lowering the maximum below the current progress pulls the
        // progress down with it.
        setProgress(progress);
    }

    public void setProgress(int progress) {
        // With max 100, 150 becomes 100 and -3 becomes 0; with max 0 or less every value becomes
        // 0.
        this.progress = Math.max(0, maxProgress > 0 ? Math.min(progress, maxProgress) : 0);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    private float fraction() {
        return maxProgress > 0 ? progress / (float) maxProgress : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(innerProgressWidth);
        float cx;
        float cy;
        if (orientation == VERTICAL) {
            float x = getWidth() / 2f;
            float top = thumbHeight / 2f;
            float bottom = getHeight() - thumbHeight / 2f;
            cx = x;
            // Upright, 0 is at the bottom: height 220 and thumb 20 give a track from 10 to 210, so
            // fraction 0.25 puts the thumb at 160; the part above it takes the unselected colour.
            cy = bottom - (bottom - top) * fraction();
            paint.setColor(unSelectColor);
            canvas.drawLine(x, top, x, cy, paint);
            paint.setColor(selectColor);
            canvas.drawLine(x, cy, x, bottom, paint);
        } else {
            float y = getHeight() / 2f;
            float left = thumbWidth / 2f;
            float right = getWidth() - thumbWidth / 2f;
            // Lying, the selected colour runs from the left end up to the thumb.
            cx = left + (right - left) * fraction();
            cy = y;
            paint.setColor(selectColor);
            canvas.drawLine(left, y, cx, y, paint);
            paint.setColor(unSelectColor);
            canvas.drawLine(cx, y, right, y, paint);
        }
        if (thumb != null) {
            // The bounds centre the thumb on the track point; without a thumb only the track is
            // drawn.
            thumb.setBounds((int) (cx - thumbWidth / 2f), (int) (cy - thumbHeight / 2f),
                    (int) (cx + thumbWidth / 2f), (int) (cy + thumbHeight / 2f));
            thumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maxProgress <= 0) {
            // Disabled, or with no usable maximum, touches go to the default View handling.
            return super.onTouchEvent(event);
        }
        float f;
        if (orientation == VERTICAL) {
            float span = getHeight() - thumbHeight;
            // span is the track length, so f is the distance from the bottom end over it: height
            // 220, thumb 20, y 60 gives (210 - 60) / 200 = 0.75, progress 75 of 100.
            f = span <= 0 ? 0 : (getHeight() - thumbHeight / 2f - event.getY()) / span;
        } else {
            float span = getWidth() - thumbWidth;
            f = span <= 0 ? 0 : (event.getX() - thumbWidth / 2f) / span;
        }
        // f is pinned to 0..1 first, so touches past an end hold the thumb there; down, move and
        // up all set progress.
        setProgress(Math.round(Math.max(0f, Math.min(1f, f)) * maxProgress));
        return true;
    }
}
