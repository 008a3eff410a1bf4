/*
 * Contract for drawing a pattern path over cells, with progress values and an error flag.
 */
package com.welnetra.common.widget.patternlocker;

import android.graphics.Canvas;

import java.util.List;

public interface AnimatedPatternPathDrawer {
    void draw(Canvas canvas, List<Integer> patterns, List<Cell> nodes, float percent, float percentDiaPos, boolean error);
}
