/*
 * Draws the 27 LETTERS entries in equal-height rows and maps touch heights to a row index. chosen
 * links both paths: dispatchTouchEvent updates it and tells the listener and dialog view only when
 * the row changes, and onDraw highlights it.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside the country list: A to Z and "#", one under the other. Touching or
 * sliding over it reports the letter under the finger and shows it large in the dialog view.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /** Told the letter under the finger each time it changes. */
    public interface OnTouchLetterChangeListener {
        void onTouchingLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListener listener;
    private TextView tvDialog;
    /**
     * Row of LETTERS currently highlighted, or -1 while no finger is down; -1 matches no row, so
     * nothing is highlighted.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    /** The view that shows the touched letter while the finger is down. */
    public void setTvDialog(TextView tvDialog) {
        this.tvDialog = tvDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows share the height equally and each baseline sits three quarters down its row: height
        // 540 gives 20 px rows, row 3 at 75 px.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? 0xFF2E8BF0 : 0xFF666666);
            paint.setFakeBoldText(i == chosen);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps height to a row by proportion: height 540, y 75 gives 75 / 540 * 27 = 3.75,
        // truncated to 3, "D"; out-of-range rows are filtered below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Back to -1, so the next touch reports even the same letter again.
                chosen = -1;
                if (tvDialog != null) {
                    tvDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Reporting only on a change keeps a resting finger from repeating the callback.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (tvDialog != null) {
                        tvDialog.setText(LETTERS[index]);
                        tvDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event, the down included, keeps the following moves coming here; since
        // super is not called, View's own touch handling does not run.
        return true;
    }
}
