/*
 * Contract for drawing a pattern path over cells, given an error flag.
 */
package com.welnetra.common.widget.patternlocker;

import android.graphics.Canvas;

import java.util.List;

public interface PatternPathDrawer {
    void draw(Canvas canvas, List<Integer> patterns, List<Cell> nodes, boolean error);
}
