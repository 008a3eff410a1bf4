// Stand-in for the Umeng share / social login SDK (com.umeng.socialize): shares and logs in through the platform apps installed here.
package com.umeng.socialize.shareboard;

/** Look of the share board: title, cancel button and position. */
public class ShareBoardConfig {
    public static final int SHAREBOARD_POSITION_BOTTOM = 3;
    public static final int SHAREBOARD_POSITION_CENTER = 2;
    public static final int BG_SHAPE_NONE = 0;
    public static final int BG_SHAPE_CIRCULAR = 1;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    public String titleText;
    public boolean titleVisible = true;
    public int titleTextColor;
    public int menuTextColor;
    public int menuBgNormalColor;
    public int menuBgPressedColor;
    public int menuBgShape;
    public int menuBgRadius;
    public boolean indicatorVisible = true;
    public int cancelBgNormalColor;
    public int cancelBgPressedColor;
    public String cancelText;
    public int cancelTextColor;
    public boolean cancelVisible = true;
    public int boardBgColor;
    public int position = SHAREBOARD_POSITION_BOTTOM;

    public ShareBoardConfig setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    public ShareBoardConfig setTitleTextColor(int color) {
        this.titleTextColor = color;
        return this;
    }

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        this.titleVisible = visible;
        return this;
    }

    public ShareBoardConfig setMenuItemTextColor(int color) {
        this.menuTextColor = color;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundColor(int normal, int pressed) {
        this.menuBgNormalColor = normal;
        this.menuBgPressedColor = pressed;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape, int radius) {
        this.menuBgShape = shape;
        this.menuBgRadius = radius;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        this.indicatorVisible = visible;
        return this;
    }

    public ShareBoardConfig setCancelButtonBackground(int normal, int pressed) {
        this.cancelBgNormalColor = normal;
        this.cancelBgPressedColor = pressed;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        this.cancelText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonTextColor(int color) {
        this.cancelTextColor = color;
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        this.cancelVisible = visible;
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        this.boardBgColor = color;
        return this;
    }

    public ShareBoardConfig setShareboardPostion(int position) {
        this.position = position;
        return this;
    }
}
