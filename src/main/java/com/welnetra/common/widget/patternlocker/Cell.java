package com.welnetra.common.widget.patternlocker;

/**
 * One node of the 3x3 pattern grid: its index (0 to 8, row by row), its centre and radius in
 * view pixels, and whether the current gesture has passed through it.
 */
public class Cell {
    public int index;
    public float x;
    public float y;
    public float radius;
    public boolean isHit;

    public Cell(int index, float x, float y, float radius) {
        this.index = index;
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    /**
     * True when the point lies inside the node's circle.
     */
    public boolean contains(float px, float py) {
        float dx = px - x;
        float dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
