/*
 * Builds nine Cell objects from the view size, marks them as the finger crosses them and records
 * their indexes in hit order. Until onSizeChanged has created the cells, drawing and touch do
 * nothing. A gesture runs from ACTION_DOWN, which wipes the last result, through hitTest on each
 * move to the lift, which reports the pattern and posts clearTask; clearPattern cancels that task.
 */
package com.welnetra.common.widget.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture-password grid. The finger links nodes (indexes 0 to 8, row by row); lifting it
 * reports the pattern through {@link OnPatternChangedListener#onComplete}. The owner then calls
 * {@link #updateState(boolean)} to show the result, and after {@link #CLEAR_DELAY_MS} the grid
 * clears itself and reports {@link OnPatternChangedListener#onClear}.
 */
public class PatternLockerView extends View {

    /** How long a finished pattern stays shown before the grid clears. */
    public static final long CLEAR_DELAY_MS = 1000;

    private static final int NORMAL_COLOR = 0xFFDDDDDD;
    private static final int HIT_COLOR = 0xFF2E8BF0;
    private static final int ERROR_COLOR = 0xFFF05A4A;

    private final List<Cell> cells = new ArrayList<>();
    /**
     * Node indexes in the order reached; hitTest skips nodes already hit, so no index appears
     * twice.
     */
    private final List<Integer> pattern = new ArrayList<>();
    private final Paint linePaint = PaintFactory.newPaint();
    private final CircleNodeDrawer normalDrawer = new CircleNodeDrawer();
    private final CircleNodeDrawer hitDrawer = new CircleNodeDrawer();
    private final CircleNodeDrawer errorDrawer = new CircleNodeDrawer();

    private OnPatternChangedListener listener;
    /**
     * Selects the error colours for lines and hit nodes; set by updateState, reset by
     * clearPattern.
     */
    private boolean error;
    /**
     * True from a down on the grid until lift or cancel; only then do moves add nodes and the
     * finger line show.
     */
    private boolean tracking;
    private float fingerX;
    private float fingerY;

    /**
     * Runs CLEAR_DELAY_MS after a finished gesture; onClear is reported only from here, never from
     * a direct clearPattern call.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearPattern();
            if (listener != null) {
                listener.onClear(PatternLockerView.this);
            }
        }
    };

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        normalDrawer.setOuterColor(NORMAL_COLOR).setInnerColor(Color.WHITE);
        hitDrawer.setOuterColor(HIT_COLOR).setInnerColor(Color.WHITE);
        errorDrawer.setOuterColor(ERROR_COLOR).setInnerColor(Color.WHITE);
    }

    public void setOnPatternChangedListener(OnPatternChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the finished pattern as wrong (true) or right (false).
     */
    public void updateState(boolean isError) {
        error = isError;
        invalidate();
    }

    /** Same as {@link #updateState(boolean)}. */
    public void setErrorMode(boolean isError) {
        updateState(isError);
    }

    /** The node indexes of the current or last gesture. */
    public List<Integer> getPattern() {
        // A copy, so lists handed to listeners do not change as later nodes are hit or the grid
        // clears.
        return new ArrayList<>(pattern);
    }

    /**
     * Clears the grid at once, without a callback.
     */
    public void clearPattern() {
        // Cancels a pending clear so it cannot wipe a gesture started after it was posted.
        removeCallbacks(clearTask);
        pattern.clear();
        for (Cell cell : cells) {
            cell.isHit = false;
        }
        error = false;
        tracking = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square: the smaller side decides.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // A side measured as 0 would make the grid vanish, so the other side is used: 1080 by 0
        // becomes 1080 by 1080.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cells.clear();
        float side = Math.min(w, h);
        float step = side / 3f;
        // A 900 px side gives 300 px steps, radius 75 and node 4 centred at (450, 450).
        float radius = step / 4f;
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        for (int i = 0; i < 9; i++) {
            cells.add(new Cell(i, left + step * (i % 3) + step / 2f, top + step * (i / 3) + step / 2f, radius));
        }
        // The cells were rebuilt, so hits are copied back from pattern to keep a shown gesture
        // across a size change.
        for (Integer index : pattern) {
            cells.get(index).isHit = true;
        }
        linePaint.setStrokeWidth(radius / 4f);
        for (CircleNodeDrawer drawer : new CircleNodeDrawer[]{normalDrawer, hitDrawer, errorDrawer}) {
            drawer.setInnerInset(radius / 10f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cells.isEmpty()) {
            return;
        }
        linePaint.setColor(error ? ERROR_COLOR : HIT_COLOR);
        // Consecutive pattern entries are joined in hit order; the nodes are drawn afterwards, so
        // they are painted on top of the lines.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = cells.get(pattern.get(i - 1));
            Cell to = cells.get(pattern.get(i));
            canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
        }
        // The loose end from the last node to the finger shows only while the gesture is in
        // progress.
        if (tracking && !pattern.isEmpty()) {
            Cell last = cells.get(pattern.get(pattern.size() - 1));
            canvas.drawLine(last.x, last.y, fingerX, fingerY, linePaint);
        }
        for (Cell cell : cells) {
            NodeDrawer drawer = !cell.isHit ? normalDrawer : error ? errorDrawer : hitDrawer;
            drawer.draw(canvas, cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cells.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Stored before the switch so hitTest and the trailing line use this event's point.
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Wipes the previous pattern, its error state and any pending clear before
                // tracking begins.
                clearPattern();
                tracking = true;
                if (listener != null) {
                    listener.onStart(this);
                }
                hitTest();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    hitTest();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    // A lift that touched no node reports nothing and schedules no clear.
                    if (!pattern.isEmpty()) {
                        if (listener != null) {
                            listener.onComplete(this, getPattern());
                        }
                        postDelayed(clearTask, CLEAR_DELAY_MS);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Adds the node under the finger, if it is not in the pattern yet. */
    private void hitTest() {
        for (Cell cell : cells) {
            // At most one node is added per event, the first whose circle holds the point.
            if (!cell.isHit && cell.contains(fingerX, fingerY)) {
                cell.isHit = true;
                pattern.add(cell.index);
                if (listener != null) {
                    listener.onChange(this, getPattern());
                }
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps a pending clear from running on a detached view.
        removeCallbacks(clearTask);
        super.onDetachedFromWindow();
    }
}
