/*
 * Draws a cell as two filled concentric circles: the outer color at the cell's radius, then the
 * inner color at radius minus the inset, painted on top so only a ring of the outer color stays
 * visible. One Paint is reused for both circles, with only its color changed between them, and the
 * setters return this so configuration can be chained.
 */
package com.welnetra.common.widget.patternlocker;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleNodeDrawer implements NodeDrawer {
    private Paint mPaint = PaintFactory.newPaint();

    private int outerColor;
    private int innerColor;
    private float innerInset;

    public CircleNodeDrawer() {
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas, Cell node) {
        int saveCount = canvas.save();

        mPaint.setColor(getOuterColor());
        canvas.drawCircle(node.x, node.y, node.radius, mPaint);

        mPaint.setColor(getInnerColor());
        // With the default inset of 0, the inner disc covers the outer one completely.
        canvas.drawCircle(node.x, node.y, node.radius - getInnerInset(), mPaint);

        canvas.restoreToCount(saveCount);
    }

    public int getInnerColor() {
        return innerColor;
    }

    public float getInnerInset() {
        return innerInset;
    }

    public int getOuterColor() {
        return outerColor;
    }

    public CircleNodeDrawer setInnerColor(int innerColor) {
        this.innerColor = innerColor;
        return this;
    }

    public CircleNodeDrawer setInnerInset(float innerInset) {
        this.innerInset = innerInset;
        return this;
    }

    public CircleNodeDrawer setOuterColor(int outerColor) {
        this.outerColor = outerColor;
        return this;
    }
}
