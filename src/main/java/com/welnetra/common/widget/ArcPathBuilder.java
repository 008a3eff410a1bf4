/*
 * Builds, into the reusable path field, one outline arcRadius wide inside the bounds: up the left
 * edge, a half-circle cap, down the right edge, and a half circle back along the bounds' vertical
 * middle.
 */
package com.welnetra.common.widget;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * 弧形背景path
 */

public class ArcPathBuilder {

    //弧形中心坐标、方向
    public float centerY, startX, endX, arcY, arcRadius;
    public boolean flipArc;
    public Path path = new Path();

    /**
     * @param bounds  左右范围
     * @param index   当前索引
     * @param size    个数
     * @param centerY 控制弧形度
     * @param mirror  左右镜像
     */
    public void buildPath(RectF bounds, int index, int size, int centerY, boolean mirror) {

        float radius = arcRadius / 2;

        float height = bounds.bottom - bounds.top;

        this.centerY = bounds.bottom - height / 2;
        // The centerY parameter sets only the cap height; the field of that name was just set to
        // the bounds' midline.
        this.arcY = centerY - radius;
        // 基准点是左边
        if (mirror) {
            this.startX = bounds.left + index * arcRadius;
            this.endX = startX + arcRadius;
        }
        // 基准点是右边
        else {
            // Example: index 3, size 4, arcRadius 100 and right 400 give i_index 1, endX 300 and
            // startX 200; mirrored with left 0, the same index gives startX 300 and endX 400.
            int i_index = index - size / 2;
            this.endX = bounds.right - i_index * arcRadius;
            this.startX = endX - arcRadius;
        }

        path.reset();
        path.moveTo(startX, this.centerY);
        path.lineTo(startX, this.arcY);

        // Starting at -180, a +180 sweep passes -90, which is the oval's top on screen, so the cap
        // bulges up; a -180 sweep passes the bottom instead.
        if (flipArc) {
            path.arcTo(startX, arcY - radius, endX, arcY + radius, -180, -180, false);
        } else {
            path.arcTo(startX, arcY - radius, endX, arcY + radius, -180, 180, false);
        }
        path.lineTo(endX, this.centerY);
        if (flipArc) {
            path.arcTo(startX, this.centerY - radius, endX, this.centerY + radius, 0, 180, false);
        } else {
            path.arcTo(startX, this.centerY - radius, endX, this.centerY + radius, 0, -180, false);
        }

    }
}
