package com.norbenia.projectframe.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

import com.norbenia.projectframe.holder.ItemViewHolder;

/**
 * A focusable popup over a layout; its views are reached through {@link #getHolder()}. A touch
 * outside dismisses it.
 */
public class CustomPopupWindow extends PopupWindow {

    private final ItemViewHolder holder;

    /**
     * @param animationStyle a style resource for the show/hide animation, or 0 for none
     */
    public CustomPopupWindow(Context context, int layoutId, int animationStyle, int width, int height) {
        this(ItemViewHolder.create(context, layoutId), animationStyle, width, height);
    }

    private CustomPopupWindow(ItemViewHolder holder, int animationStyle, int width, int height) {
        super(holder.getItemView(), width, height, true);
        this.holder = holder;
        setOutsideTouchable(true);
        // A background is needed for outside touches to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (animationStyle != 0) setAnimationStyle(animationStyle);
    }

    public ItemViewHolder getHolder() {
        return holder;
    }
}
