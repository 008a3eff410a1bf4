/*
 * Contract for drawing a single cell's node onto a canvas.
 */
package com.welnetra.common.widget.patternlocker;

import android.graphics.Canvas;

public interface NodeDrawer {
    void draw(Canvas canvas, Cell cell);
}
