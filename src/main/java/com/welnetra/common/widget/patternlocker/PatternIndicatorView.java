package com.welnetra.common.widget.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A small 3x3 preview of a gesture pattern, shown above the PatternLockerView while a new
 * gesture is set.
 */
public class PatternIndicatorView extends View {

    private static final int NORMAL_COLOR = 0xFFDDDDDD;
    private static final int HIT_COLOR = 0xFF2E8BF0;
    private static final int ERROR_COLOR = 0xFFF05A4A;

    private final Paint paint = PaintFactory.newPaint();
    private final List<Integer> pattern = new ArrayList<>();
    private boolean error;

    public PatternIndicatorView(Context context) {
        this(context, null);
    }

    public PatternIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows the node indexes of pattern (0 to 8), in the error colour when isError is true. An
     * empty or null pattern shows an empty grid.
     */
    public void showPattern(List<Integer> pattern, boolean isError) {
        this.pattern.clear();
        if (pattern != null) {
            this.pattern.addAll(pattern);
        }
        this.error = isError;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth(), getHeight());
        if (side <= 0) {
            return;
        }
        float step = side / 3f;
        float radius = step / 4f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(!pattern.contains(i) ? NORMAL_COLOR : error ? ERROR_COLOR : HIT_COLOR);
            canvas.drawCircle(left + step * (i % 3) + step / 2f, top + step * (i / 3) + step / 2f, radius, paint);
        }
    }
}
