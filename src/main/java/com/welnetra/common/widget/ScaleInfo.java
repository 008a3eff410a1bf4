/*
 * Holds a float width and height, each set and read through its accessors, plus a name and a
 * selected flag that this class only exposes for reading.
 */
package com.welnetra.common.widget;

public class ScaleInfo {

    private float height;
    private float width;
    private String name;
    private boolean selected;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

}
