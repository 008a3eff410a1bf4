/*
 * Draws a curtain: a rounded bar, a wider rounded band below it, a centred background bitmap and a
 * row of pieceCount arc-shaped pieces laid across the band. onSizeChanged works out the bar and
 * band rectangles from the width and builds the pieces. setOffSet then rebuilds the same pieces
 * with a width that scales with the offset and redraws. The bitmap is recycled on detach and
 * decoded again on reattach.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class DoorCurtainView extends View {

    /**
     * Filled and outlined in onDraw. createPieces adds them, and updatePieces changes them in
     * place.
     */
    private List<ArcPathBuilder> pieces;

    private int pieceCount = 14;

    private int strokeWidth;

    private RectF leftRect;

    private RectF shadowRect;

    private Bitmap bitmap;

    private Paint paint;

    private Context context;

    public DoorCurtainView(Context context) {
        this(context, null);
    }

    public DoorCurtainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoorCurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint(context);
    }

    /**
     * Places the band 10dp below the bar, 20dp wider on each side and 26dp tall, then builds the
     * pieces across it.
     */
    private void layoutShadow(RectF rect) {
        shadowRect = new RectF();
        shadowRect.left = rect.left - ScreenUtils.dpToPx(context, 20);
        shadowRect.top = rect.bottom + ScreenUtils.dpToPx(context, 10);
        shadowRect.right = rect.right + ScreenUtils.dpToPx(context, 20);
        shadowRect.bottom = shadowRect.top + ScreenUtils.dpToPx(context, 26);
        createPieces(shadowRect);
    }

    /**
     * Sets leftRect to a 12dp bar inset 32dp inside the start and end padding, 10dp below the top
     * padding. onDraw and setOffSet both need this to have run, so the view must be sized before
     * either is used.
     */
    private void layoutCurtain(int width) {
        leftRect = new RectF();
        leftRect.left = getPaddingStart() + ScreenUtils.dpToPx(context, 32);
        leftRect.top = getPaddingTop() + ScreenUtils.dpToPx(context, 10);
        leftRect.right = width - getPaddingEnd() - ScreenUtils.dpToPx(context, 32);
        leftRect.bottom = leftRect.top + ScreenUtils.dpToPx(context, 12);
        layoutShadow(leftRect);
    }

    /**
     * Each piece's arcRadius is the band width split evenly. flipArc alternates and is reset at
     * the start of the right half, so each half starts with true. With 14 pieces, indices 0 to 6
     * get true, false, true, false, true, false, true, and 7 to 13 repeat that pattern.
     */
    private void createPieces(RectF rectF) {
        // arc direction alternates per piece and restarts at the first piece of the right half
        boolean leftPending = true, flipArc = false;
        float baseWidth = (rectF.right - rectF.left) / pieceCount;
        for (int i = 0; i < pieceCount; i++) {
            ArcPathBuilder helper = new ArcPathBuilder();
            boolean leftHalf = i < pieceCount / 2;
            if (!leftHalf && leftPending) {
                flipArc = false;
                leftPending = false;
            }
            flipArc = !flipArc;
            helper.flipArc = flipArc;
            helper.arcRadius = baseWidth;
            // Pieces reach down to the bottom padding edge, past the band itself.
            helper.buildPath(rectF, i, pieceCount, getMeasuredHeight() - getPaddingBottom(), leftHalf);
            pieces.add(helper);
        }
    }

    private void updatePieces(RectF rectF, float offset) {
        boolean leftPending = true, flipArc = false;
        // The offset chooses how much of the band the pieces cover: 27% at 0 and all of it at 1.
        // For a 700px band, offset 0 gives 189/14 = 13.5, offset 0.5 gives (255.5 + 189)/14 =
        // 31.75, and offset 1 gives 50.
        float baseWidth = (offset * ((rectF.right - rectF.left) * 0.73f) + (rectF.right - rectF.left) * 0.27f) / pieceCount;
        for (int i = 0; i < pieces.size(); i++) {
            ArcPathBuilder helper = pieces.get(i);
            // Uses the same half split and flipArc pattern as createPieces, so the arc directions
            // don't change between builds.
            boolean leftHalf = i < pieceCount / 2;
            if (!leftHalf && leftPending) {
                flipArc = false;
                leftPending = false;
            }
            flipArc = !flipArc;
            helper.flipArc = flipArc;
            helper.arcRadius = baseWidth;
            helper.buildPath(rectF, i, pieceCount, getMeasuredHeight() - getPaddingBottom(), leftHalf);
        }
    }

    private void initPaint(Context context) {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.curtains_bg);
        pieces = new ArrayList<>();
        strokeWidth = ScreenUtils.dpToPx(context, 2);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, R.color.default_colorPrimary));
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bitmap is recycled on detach; decoding it again here lets a view that is taken off
        // and put back still draw its background.
        if (bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.curtains_bg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The previous frame ended in STROKE style, so fill must be set again before the bar and
        // band are drawn.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(leftRect, ScreenUtils.dpToPx(context, 6), ScreenUtils.dpToPx(context, 6), paint);

        // The band is drawn 1dp wider on each side than shadowRect, which the pieces use, so its
        // edges show past the outer pieces.
        canvas.drawRoundRect(shadowRect.left - ScreenUtils.dpToPx(context, 1), shadowRect.top, shadowRect.right + ScreenUtils.dpToPx(context, 1), shadowRect.bottom, ScreenUtils.dpToPx(context, 6), ScreenUtils.dpToPx(context, 6), paint);

        canvas.drawBitmap(bitmap, getMeasuredWidth() / 2 - bitmap.getWidth() / 2, getMeasuredHeight() / 2 - bitmap.getHeight() / 2, paint);

        // Each piece is drawn twice: first filled white, then outlined in the primary color with
        // the round-capped 2dp stroke.
        paint.setColor(ContextCompat.getColor(context, R.color.color_white));
        for (int i = 0; i < pieces.size(); i++) {
            canvas.drawPath(pieces.get(i).path, paint);
        }

        // Putting the primary color back here is also what makes the next frame's bar and band
        // draw in that color.
        paint.setColor(ContextCompat.getColor(context, R.color.default_colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < pieces.size(); i++) {
            canvas.drawPath(pieces.get(i).path, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCurtain(w);
    }

    /**
     * shadowRect is set only in onSizeChanged, so this needs the view to have been laid out first.
     */
    public void setOffSet(float offSet) {
        updatePieces(shadowRect, offSet);
        invalidate();
    }

    public void setListener(OnCurtainListener listener) {
    }

    public interface OnCurtainListener {
    }
}
