/*
 * Contract for drawing line graphics for one cell, given an error flag.
 */
package com.welnetra.common.widget.patternlocker;

import android.graphics.Canvas;

public interface LineDrawer {
    void draw(Canvas canvas, Cell node, boolean error);
}
