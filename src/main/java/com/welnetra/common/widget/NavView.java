/*
 * Holds five CheckBox items inflated from nav_view and addressed by index 0 to 4 through radioIds.
 * The constructor reads the BottomNavView attributes: text, top icon, icon padding, text colours
 * and visibility per item. bindItems applies them and routes each item's clicks to onClick, which
 * reports them to OnItemCheckedListener. Setters change one item by index or all items; hiding
 * labels sets text size to 0, and dispatchDraw then draws each such item's word over it.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

public class NavView extends LinearLayout implements View.OnClickListener {
 
    private ItemViewHolder helper;
    /**
     * Index i of the public methods maps to radioIds[i]; an index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] radioIds = {R.id.radio_button_0,R.id.radio_button_1,R.id.radio_button_2,R.id.radio_button_3,R.id.radio_button_4};
    private OnItemCheckedListener listener;

    public NavView(Context context) {
        this(context, null);
    }

    public NavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this layout; the helper resolves the item ids for all later calls.
        helper = ItemViewHolder.inflate(context, R.layout.nav_view,this);
        readAttributes(context, attrs);
    }
 
    private void bindItems(Context context, String txt_0, String txt_1, String txt_2,
                           String txt_3, String txt_4, Drawable icon_0, Drawable icon_1, Drawable icon_2,
                           Drawable icon_3, Drawable icon_4, float padding, ColorStateList colorStateList, boolean isShow_0, boolean isShow_1, boolean isShow_2, boolean isShow_3, boolean isShow_4){
        // Each item is visible unless its isShow attribute was false.
        helper.setVisible(R.id.radio_button_0, isShow_0);
        helper.setVisible(R.id.radio_button_1, isShow_1);
        helper.setVisible(R.id.radio_button_2, isShow_2);
        helper.setVisible(R.id.radio_button_3, isShow_3);
        helper.setVisible(R.id.radio_button_4, isShow_4);

        ((CheckBox)helper.getView(R.id.radio_button_0)).setCompoundDrawablePadding((int)padding);
        ((CheckBox)helper.getView(R.id.radio_button_1)).setCompoundDrawablePadding((int)padding);
        ((CheckBox)helper.getView(R.id.radio_button_2)).setCompoundDrawablePadding((int)padding);
        ((CheckBox)helper.getView(R.id.radio_button_3)).setCompoundDrawablePadding((int)padding);
        ((CheckBox)helper.getView(R.id.radio_button_4)).setCompoundDrawablePadding((int)padding);

        helper.setOnClickListener(R.id.radio_button_0, this);
        helper.setOnClickListener(R.id.radio_button_1, this);
        helper.setOnClickListener(R.id.radio_button_2, this);
        helper.setOnClickListener(R.id.radio_button_3, this);
        helper.setOnClickListener(R.id.radio_button_4, this);

        helper.setText(R.id.radio_button_0, txt_0);
        helper.setText(R.id.radio_button_1, txt_1);
        helper.setText(R.id.radio_button_2, txt_2);
        helper.setText(R.id.radio_button_3, txt_3);
        helper.setText(R.id.radio_button_4, txt_4);

        helper.setDrawableTop(R.id.radio_button_0, icon_0);
        helper.setDrawableTop(R.id.radio_button_1, icon_1);
        helper.setDrawableTop(R.id.radio_button_2, icon_2);
        helper.setDrawableTop(R.id.radio_button_3, icon_3);
        helper.setDrawableTop(R.id.radio_button_4, icon_4);

        // Without a text_color attribute, items keep the text colours from the layout.
        if(null!=colorStateList){
            helper.setTextColorList(R.id.radio_button_0, colorStateList);
            helper.setTextColorList(R.id.radio_button_1, colorStateList);
            helper.setTextColorList(R.id.radio_button_2, colorStateList);
            helper.setTextColorList(R.id.radio_button_3, colorStateList);
            helper.setTextColorList(R.id.radio_button_4, colorStateList);

        }


    }
 
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomNavView);
        String txt_0 = ta.getString(R.styleable.BottomNavView_text_0);
        String txt_1 = ta.getString(R.styleable.BottomNavView_text_1);
        String txt_2 = ta.getString(R.styleable.BottomNavView_text_2);
        String txt_3 = ta.getString(R.styleable.BottomNavView_text_3);
        String txt_4 = ta.getString(R.styleable.BottomNavView_text_4);
        Drawable icon_0 = ta.getDrawable(R.styleable.BottomNavView_icon_0);
        Drawable icon_1 = ta.getDrawable(R.styleable.BottomNavView_icon_1);
        Drawable icon_2 = ta.getDrawable(R.styleable.BottomNavView_icon_2);
        Drawable icon_3 = ta.getDrawable(R.styleable.BottomNavView_icon_3);
        Drawable icon_4 = ta.getDrawable(R.styleable.BottomNavView_icon_4);
        // Icon padding defaults to 1dp.
        float icon_padding = ta.getDimension(R.styleable.BottomNavView_icon_padding, ScreenUtils.dp2px(context,1));
        ColorStateList textColor = ta.getColorStateList(R.styleable.BottomNavView_text_color);

        boolean isShow_0 = ta.getBoolean(R.styleable.BottomNavView_icon_0_show, true);
        boolean isShow_1 = ta.getBoolean(R.styleable.BottomNavView_icon_1_show, true);
        boolean isShow_2 = ta.getBoolean(R.styleable.BottomNavView_icon_2_show, true);
        boolean isShow_3 = ta.getBoolean(R.styleable.BottomNavView_icon_3_show, true);
        boolean isShow_4 = ta.getBoolean(R.styleable.BottomNavView_icon_4_show, true);
        bindItems(context, txt_0, txt_1, txt_2, txt_3, txt_4, icon_0, icon_1, icon_2, icon_3, icon_4, icon_padding, textColor, isShow_0, isShow_1, isShow_2, isShow_3, isShow_4);
        // Recycled only after every value is read and bound.
        ta.recycle();
    }

    public void setAllTextVisible(boolean isVisible){
        // Only false has an effect: each item's text size is set to 0 through setTextVisib.
        if(!isVisible){
            setTextVisib(0);
            setTextVisib(1);
            setTextVisib(2);
            setTextVisib(3);
            setTextVisib(4);
        }
    }

    public void setItemChecked(int index, boolean checked) {
        ((CheckBox)helper.getView(radioIds[index])).setChecked(checked);
    }

    public void setItemIcon(int index, int iconRes) {
        helper.setDrawableTop(radioIds[index], getResources().getDrawable(iconRes));
    }

    public void setItemText(int index, CharSequence text) {
        helper.setText(radioIds[index], text);
    }

    /** The word an item is heard by where its text is hidden (setTextVisible(false)). */
    public void setItemDescription(int index, CharSequence description) {
        helper.getView(radioIds[index]).setContentDescription(description);
    }

    public void setItemTextColor(int index, ColorStateList colorStateList) {
        helper.setTextColorList(radioIds[index], colorStateList);
    }

    public void setItemVisible(int index, boolean visible) {
        View btn = helper.getView(radioIds[index]);
        // GONE removes the item from layout, not only from sight.
        btn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomLineVisible(boolean visible) {
        helper.setVisible(R.id.bot_line, visible);
    }

    public void setTopLineVisible(boolean visible) {
        helper.setVisible(R.id.top_line, visible);
    }

    /**
     * These forward to the setItem methods under shorter names.
     */
    public void setIcon(int index, int iconRes) { setItemIcon(index, iconRes); }

    public void setText(int index, CharSequence text) { setItemText(index, text); }

    public void setChecked(int index, boolean checked) { setItemChecked(index, checked); }

    public void setTextColor(int index, ColorStateList colorStateList) { setItemTextColor(index, colorStateList); }

    public void setTextVisible(boolean isVisible) { setAllTextVisible(isVisible); }

    /**
     * Initialised once the LinearLayout constructor has run, so getContext() is set; colour and
     * shadow are reset in every dispatchDraw.
     */
    private final Paint wordPaint = IconWordsLayout.wordPaint(getContext());

    /** An item whose label is hidden shows its word (its text, or the word it is heard by) on its plain placeholder art. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the words land on top of the item art.
        super.dispatchDraw(canvas);
        // Dark on a light edge on the white bar (setShowBackground), white on a dark edge on the themed pages' dark colours
        boolean white = getBackground() instanceof ColorDrawable && ((ColorDrawable) getBackground()).getColor() == Color.WHITE;
        wordPaint.setColor(white ? Color.DKGRAY : Color.WHITE);
        wordPaint.setShadowLayer(2, 0, 0, white ? Color.WHITE : Color.BLACK);
        for (int id : radioIds) {
            CheckBox item = (CheckBox) helper.getView(id);
            // Text comes first; the content description from setItemDescription is used when the
            // text is empty.
            CharSequence word = item.getText().length() > 0 ? item.getText() : item.getContentDescription();
            // Text size 0 is how setTextVisib hides a label, so only hidden labels get a drawn
            // word.
            if (item.getVisibility() == VISIBLE && item.getTextSize() == 0 && word != null) {
                IconWordsLayout.drawWord(canvas, wordPaint, this, item, word);
            }
        }
    }

    /** A plain white bar behind the items (true) or none (false). */
    public void setShowBackground(boolean show) {
        // Sets a ColorDrawable, which dispatchDraw reads to choose dark or white words.
        setBackgroundColor(show ? android.graphics.Color.WHITE : android.graphics.Color.TRANSPARENT);
    }

    /** Whether the items take taps; they do by default. */
    public void setCheckable(boolean checkable) {
        for (int id : radioIds) {
            // A non-clickable item no longer reaches onClick.
            helper.getView(id).setClickable(checkable);
        }
    }

    @Override
    public void onClick(View v) {
        // CheckBox toggles itself before calling its click listener, so this call reverts that
        // toggle and !isChecked() is the state the tap asked for. Worked: an unchecked item tapped
        // turns checked, is set back to unchecked, and the listener gets true; the caller can
        // apply it with setItemChecked.
        CheckBox radioButton = (CheckBox) v;
        radioButton.setChecked(!radioButton.isChecked());
        int clickedId = v.getId();
        if (null != listener) {
            if (R.id.radio_button_0 == clickedId) {
                listener.onItemChecked(0, !radioButton.isChecked());
            } else if (R.id.radio_button_1 == clickedId) {
                listener.onItemChecked(1, !radioButton.isChecked());
            } else if (R.id.radio_button_2 == clickedId) {
                listener.onItemChecked(2, !radioButton.isChecked());
            } else if (R.id.radio_button_3 == clickedId) {
                listener.onItemChecked(3, !radioButton.isChecked());
            } else if (R.id.radio_button_4 == clickedId) {
                listener.onItemChecked(4, !radioButton.isChecked());
            }
        }


    }

    public void setOnCheckedChangeListener(OnItemCheckedListener onItemCheckedListener) {
        this.listener = onItemCheckedListener;
    }

    /**
     * Needs existing layout params, which the view has once it sits in a parent; the height is in
     * pixels.
     */
    public void setParams(int height){
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = height;
        this.setLayoutParams(params);
    }

    /**
     * Text size 0 hides the label; dispatchDraw then draws the item's word in its place.
     */
    public void setTextVisib(int index){
        ((CheckBox)helper.getView(radioIds[index])).setTextSize(0);
    }

    public interface OnItemCheckedListener {
        //index从0开始
        void onItemChecked(int index, boolean isChecked);
    }
}
