/*
 * A five-tab bottom bar made of radio buttons in a RadioGroup inflated from a layout. The
 * constructor inflates the layout, then sets each tab's text, top icon and text colour from XML
 * attributes. Checking a button is reported to an OnTabSelectListener as its position from 0 to 4.
 * Tabs can also be checked or queried by position, and a dot indicator can be shown or hidden.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;

/**
 * 底部导航条
 */

public class BottomNavView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    /**
     * Wraps the inflated layout and is used for every child lookup and update.
     */
    private ItemViewHolder viewHelper;
    /**
     * May be null; checked-change events are then not reported.
     */
    private OnTabSelectListener listener;


    /**
     * Receives the tab position (the index in radioButtonIds), not the view id.
     */
    public interface OnTabSelectListener {
        void onTabSelected(int id);
    }

    public BottomNavView(Context context) {
        this(context, null);
    }

    public BottomNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewHelper = ItemViewHolder.inflate(context, R.layout.bottom_nav_view, this);
        readAttributes(context, attrs);
    }

    /**
     * Maps tab position to radio button id, and setItemTabCheck and onCheckedChanged both depend
     * on this order. Although it is declared after the constructors, this initializer runs right
     * after super() and before the constructor body, so it is ready when readAttributes uses it.
     */
    private int[] radioButtonIds = new int[]{R.id.radio_button_0, R.id.radio_button_1,
            R.id.radio_button_2, R.id.radio_button_3, R.id.radio_button_4};

    /**
     * Registers this view as the group's checked-change listener and sets each button's text and
     * top drawable; a missing attribute passes null for that item. The colour list is applied only
     * when text_color is given; otherwise the layout's own colours stay.
     */
    private void setupItems(Context context, String text0, String text1, String text2,
                            String text3, String text4,
                            Drawable icon0, Drawable icon1, Drawable icon2,
                            Drawable icon3, Drawable icon4,
                            ColorStateList textColor) {
        viewHelper.setOnRadioCheckedChangeListener(R.id.radio_layout, this);
        viewHelper.setText(radioButtonIds[0], text0);
        viewHelper.setText(radioButtonIds[1], text1);
        viewHelper.setText(radioButtonIds[2], text2);
        viewHelper.setText(radioButtonIds[3], text3);
        viewHelper.setText(radioButtonIds[4], text4);
        viewHelper.setDrawableTop(radioButtonIds[0], icon0);
        viewHelper.setDrawableTop(radioButtonIds[1], icon1);
        viewHelper.setDrawableTop(radioButtonIds[2], icon2);
        viewHelper.setDrawableTop(radioButtonIds[3], icon3);
        viewHelper.setDrawableTop(radioButtonIds[4], icon4);
        if (textColor != null) {
            viewHelper.setTextColorList(radioButtonIds[0], textColor);
            viewHelper.setTextColorList(radioButtonIds[1], textColor);
            viewHelper.setTextColorList(radioButtonIds[2], textColor);
            viewHelper.setTextColorList(radioButtonIds[3], textColor);
            viewHelper.setTextColorList(radioButtonIds[4], textColor);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Each text_N and icon_N attribute belongs to the button at radioButtonIds[N]. The
        // TypedArray is recycled only after setupItems has used the values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomNavView);
        String public_title = typedArray.getString(R.styleable.BottomNavView_text_0);
        String devices_title = typedArray.getString(R.styleable.BottomNavView_text_1);
        String live_title = typedArray.getString(R.styleable.BottomNavView_text_2);
        String alarm_title = typedArray.getString(R.styleable.BottomNavView_text_3);
        String config_title = typedArray.getString(R.styleable.BottomNavView_text_4);

        Drawable public_icon = typedArray.getDrawable(R.styleable.BottomNavView_icon_0);
        Drawable devices_icon = typedArray.getDrawable(R.styleable.BottomNavView_icon_1);
        Drawable live_icon = typedArray.getDrawable(R.styleable.BottomNavView_icon_2);
        Drawable alarm_icon = typedArray.getDrawable(R.styleable.BottomNavView_icon_3);
        Drawable config_icon = typedArray.getDrawable(R.styleable.BottomNavView_icon_4);

        ColorStateList textColor = typedArray.getColorStateList(R.styleable.BottomNavView_text_color);
        setupItems(context, public_title, devices_title, live_title, alarm_title, config_title,
                public_icon, devices_icon, live_icon, alarm_icon, config_icon, textColor);
        typedArray.recycle();
    }

    /**
     * Each isTabNChecked method reads the button at position N directly, without going through the
     * listener.
     */
    public boolean isTab2Checked() {
        RadioButton alarm = ((RadioButton) viewHelper.getView(R.id.radio_button_2));
        return alarm.isChecked();
    }
    public boolean isTab1Checked() {
        RadioButton alarm = ((RadioButton) viewHelper.getView(R.id.radio_button_1));
        return alarm.isChecked();
    }
    public boolean isTab4Checked() {
        RadioButton alarm = ((RadioButton) viewHelper.getView(R.id.radio_button_4));
        return alarm.isChecked();
    }
    public boolean isTab3Checked(){
        RadioButton alarm = ((RadioButton) viewHelper.getView(R.id.radio_button_3));
        return alarm.isChecked();
    }


    /**
     * Translates the checked id into its position. An id that is not in radioButtonIds, such as -1
     * when the group is cleared, reports nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (listener != null) {
            if (radioButtonIds[0] == checkedId) {
                listener.onTabSelected(0);
            } else if (radioButtonIds[1] == checkedId) {
                listener.onTabSelected(1);
            } else if (radioButtonIds[2] == checkedId) {
                listener.onTabSelected(2);
            } else if (radioButtonIds[3] == checkedId) {
                listener.onTabSelected(3);
            } else if (radioButtonIds[4] == checkedId) {
                listener.onTabSelected(4);
            }
        }
    }

    /**
     * Position must be 0 to 4, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public void setItemTabCheck(int position) {
        viewHelper.setChecked(radioButtonIds[position], true);
    }

    public void setOnCheckedChangeListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the dot_tips view in the inflated layout.
     */
    public void setVisDot(boolean b) {
        viewHelper.setVisible(R.id.dot_tips, b);
    }

}
