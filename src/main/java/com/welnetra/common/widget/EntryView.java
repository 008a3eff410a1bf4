/*
 * Builds one settings-style row whose look comes from XML attributes. initAttributes reads the
 * attributes into locals and recycles the array. initViews then inflates entry_view, finds every
 * child and picks the middle content: a plain label, a named input field, or a two-line main and
 * tips text. Around that it can show right text, a right icon, a switch, a divider and a tips dot.
 * Public setters change single parts after construction, and switch taps reach a SwitchListener
 * with the requested state.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

/**
 * 自定义的 view，左右都可有文字
 */

public class EntryView extends LinearLayout {
    private SwitchListener listener;

    private EditText inputEdit;
    private TextView inputNameView;
    public TextView tipsText;
    private LinearLayout twoTextLayout;
    private TextView mainText;
    private TextView leftText;
    private TextView rightText;
    private ImageView arrowView;
    private Switch switchView;
    private View dividerView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    /**
     * -1 is the packed ARGB value of opaque white and is the right text color when
     * entryRightTextColor is absent. Field initializers run before the constructor body, so the
     * value is already set when initAttributes reads it.
     */
    private int defaultColor = -1;
    private ImageView tipsDot;

    public EntryView(Context context) {
        this(context, null);
    }

    public EntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EntryView);
        String text = array.getString(R.styleable.EntryView_entryText);
        // getDimension returns pixels, so the 16sp default is converted to pixels here to match.
        float textSize = array.getDimension(R.styleable.EntryView_entryTextSize, ScreenUtils.sp2px(context, 16f));
        String inputName = array.getString(R.styleable.EntryView_entryEditName);
        String hintText = array.getString(R.styleable.EntryView_entryEditHintText);
        String rightText = array.getString(R.styleable.EntryView_entryRightText);
        int rightTextColor = array.getColor(R.styleable.EntryView_entryRightTextColor, defaultColor);
        Drawable imageDrawable = array.getDrawable(R.styleable.EntryView_entryRightImage);
        boolean showSwitch = array.getBoolean(R.styleable.EntryView_entrySwitch, false);
        boolean showDivider = array.getBoolean(R.styleable.EntryView_entryDivider, true);
        boolean showDividerMatch = array.getBoolean(R.styleable.EntryView_entryDivider_match, true);
        boolean showRightDrawable = array.getBoolean(R.styleable.EntryView_entryRightShow, true);
        Drawable leftDrawable = array.getDrawable(R.styleable.EntryView_entryLeftRes);
        Drawable rightDrawable = array.getDrawable(R.styleable.EntryView_entryRightRes);
        String mainText = array.getString(R.styleable.EntryView_entryMainText);
        String tipsText = array.getString(R.styleable.EntryView_entryTipsText);
        // Without the attribute the limit is Integer.MAX_VALUE, which in practice puts no cap on
        // the input.
        int maxLength = array.getInteger(R.styleable.EntryView_entryInputLenght, Integer.MAX_VALUE);
        array.recycle();
        initViews(context, text, textSize, inputName, hintText, rightText, rightTextColor, imageDrawable, showSwitch, showDivider, showDividerMatch, showRightDrawable, leftDrawable, rightDrawable, mainText, tipsText, maxLength);
    }

    /**
     * The blocks below run in order and a later one wins: entryText shows the label,
     * entryEditHintText then switches to the input field, and entryMainText or entryTipsText then
     * switches to the two-line layout. For example, with both entryText and entryMainText set, the
     * label ends up hidden and the two-line layout is shown.
     */
    private void initViews(Context context, String text, float textSize, String inputName, String hintText, String rightText, int rightTextColor, Drawable imageDrawable, boolean showSwitch, boolean showDivider, boolean showDividerMatch, boolean showRightDrawable, Drawable leftDrawable, Drawable rightDrawable, String mainText, String tipText, int maxLength) {
        LayoutInflater.from(context).inflate(R.layout.entry_view, this, true);
        inputNameView = (TextView) findViewById(R.id.tv_input_name);
        inputEdit = (EditText) findViewById(R.id.et_input);
        leftText = (TextView) findViewById(R.id.tv_name);
        this.rightText = (TextView) findViewById(R.id.tv_more);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        twoTextLayout = (LinearLayout) findViewById(R.id.ll_two_tv);
        this.mainText = (TextView) findViewById(R.id.tv_main);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        leftIcon = (ImageView) findViewById(R.id.iv_left_icon);
        rightIcon = (ImageView) findViewById(R.id.iv_right_icon);
        switchView = (Switch) findViewById(R.id.switch_view);
        switchView.setChecked(false);
        tipsDot = (ImageView) findViewById(R.id.tips_dot);
        dividerView = findViewById(R.id.view_lines);
        if (!TextUtils.isEmpty(text)) {
            inputEdit.setVisibility(View.GONE);
            twoTextLayout.setVisibility(View.GONE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(text);
            // The size is set on the paint in pixels, matching getDimension, rather than through
            // setTextSize, which would read the number as sp.
            leftText.getPaint().setTextSize(textSize);
        }

        // With no name, the name view is still shown but pulled flush left; its parent must be a
        // RelativeLayout for this cast to succeed.
        if (TextUtils.isEmpty(inputName)) {
            inputNameView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputNameView.getLayoutParams();
            params.leftMargin = 0;
            inputNameView.setLayoutParams(params);
        } else {
            inputNameView.setVisibility(View.VISIBLE);
            inputNameView.setText(inputName);
            inputEdit.setVisibility(View.VISIBLE);
            // With a name on the left, the typed text is aligned to the end edge.
            inputEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        if (!TextUtils.isEmpty(hintText)) {
            leftText.setVisibility(View.GONE);
            twoTextLayout.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            inputEdit.setHint(hintText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            this.rightText.setText(rightText);
            this.rightText.setTextColor(rightTextColor);
        }
        if (!TextUtils.isEmpty(mainText) || !TextUtils.isEmpty(tipText)) {
            leftText.setVisibility(View.GONE);
            inputEdit.setVisibility(View.GONE);
            twoTextLayout.setVisibility(View.VISIBLE);
            this.mainText.setText(mainText);
            tipsText.setText(tipText);
        }
        if (imageDrawable != null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageDrawable(imageDrawable);
        }
        switchView.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        // Pulls the divider's right end in by 12dp instead of letting it run to the edge.
        if (!showDividerMatch) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
            params.rightMargin = ScreenUtils.dp2px(context, 12.0F);
        }
        // The right text loses its layout drawables when they are turned off or when a switch
        // takes the right side. An explicit entryRightRes is applied after this step, so it still
        // shows even with a switch.
        if (!showRightDrawable || showSwitch) {
            this.rightText.setCompoundDrawables(null, null, null, null);
        }
        if (leftDrawable != null) {
            // setCompoundDrawables draws each drawable with its own bounds, so the bounds are set
            // to its minimum size first; without them nothing would appear.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            leftText.setCompoundDrawables(leftDrawable, null, null, null);
        }
        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            this.rightText.setCompoundDrawables(null, null, rightDrawable, null);
        }

        // In two-line mode the label that carries the left drawable is hidden, so the same
        // drawable is shown in the separate left icon.
        if (leftDrawable != null && twoTextLayout.getVisibility() == View.VISIBLE) {
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setImageDrawable(leftDrawable);
        }
        // A Switch flips itself before its click listener runs, so this line undoes that flip. The
        // switch keeps its old state, the listener receives the state the user asked for, and the
        // listener must call setSwitchIsOpen to make it stick. For example, starting off, a tap
        // turns it on, it is set back to off, and onChanged gets true. A tap for which isFastClick
        // returns true is undone and not reported.
        switchView.setOnClickListener(view -> {
            switchView.setChecked(!switchView.isChecked());
            if (AndroidUtils.isFastClick()) {
                return;
            }
            if (listener != null) {
                listener.onChanged(EntryView.this, !switchView.isChecked());
            }
        });
        // A tap on a switch row (its label) works the switch, as a tap on the switch does.
        if (showSwitch) setOnClickListener(view -> switchView.performClick());
        if (inputEdit != null) {
            setInputLength(maxLength);
        }
    }

    public void clearRightDrawables() {
        if (rightText != null) {
            rightText.setCompoundDrawables(null, null, null, null);
        }
    }

    public boolean isSwitchOpen() {
        return switchView != null && switchView.isChecked();
    }

    public void setTipsDotVisible(boolean isShow) {
        if (tipsDot != null) {
            tipsDot.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightImageVisible(boolean isShow) {
        if (rightIcon != null) {
            rightIcon.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public String getEditText() {
        // Returns an empty string rather than null when there is no input field.
        return inputEdit != null ? inputEdit.getText().toString() : "";
    }

    public String getRightText() {
        return rightText != null ? rightText.getText().toString() : "";
    }

    /**
     * Switches to the two-line layout. An empty argument leaves the text already in that line, so
     * one line can be updated alone.
     */
    public void showTwoTexts(CharSequence main, CharSequence tips) {
        leftText.setVisibility(View.GONE);
        inputEdit.setVisibility(View.GONE);
        twoTextLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(main)) {
            mainText.setText(main);
        }
        if (!TextUtils.isEmpty(tips)) {
            tipsText.setText(tips);
        }
    }

    public void setDividerVisible(boolean isShow) {
        if (dividerView != null) {
            dividerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

    }

    public void setEditText(String text) {
        if (inputEdit != null) {
            inputEdit.setText(text);
        }
    }

    /**
     * Only the input field's gravity changes, never the row's own; the null check covers any call
     * made before initViews has found the field.
     */
    @Override
    public void setGravity(int gravity) {
        if (inputEdit != null) {
            inputEdit.setGravity(gravity);
        }

    }

    /**
     * Replaces every input filter with a single length limit, so any other filter set earlier on
     * the field is lost.
     */
    public void setInputLength(int length) {
        if (inputEdit != null) {
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
    }

    public void setInputType(int type) {
        if (inputEdit != null) {
            inputEdit.setInputType(type);
        }
    }

    /**
     * An empty or null text is ignored, so the current label stays.
     */
    public void setLeftText(String text) {
        if (!TextUtils.isEmpty(text)) {
            leftText.setText(text);
        }
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    /**
     * TextView.setTextSize takes sp, while the XML size is applied in pixels, so the same number
     * gives different sizes on the two paths.
     */
    public void setLeftTextSize(float size) {
        leftText.setTextSize(size);
    }

    public void setListener(SwitchListener listener) {
        this.listener = listener;
    }

    public void setRightArrowVisible(boolean isShow) {
        if (arrowView != null) {
            if (isShow) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                LogUtils.d("右边图案显示false");
                // INVISIBLE rather than GONE, so the arrow keeps its space and the row's other
                // views do not move.
                arrowView.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Also makes the icon visible; setRightImageVisible(false) hides it again.
     */
    public void setRightImage(int resId) {
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(resId);
        }
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightTextColor(int color) {
        // Takes a color resource id and resolves it, unlike entryRightTextColor, which is already
        // a color value.
        rightText.setTextColor(getResources().getColor(color));
    }

    /**
     * setChecked does not run the click listener, so this never calls SwitchListener; this is how
     * a listener commits the state it was told about.
     */
    public void setSwitchIsOpen(boolean isOpen) {
        if (switchView != null) {
            switchView.setChecked(isOpen);
        }
    }

    /**
     * v is the EntryView row, not the switch inside it; isOpen is the state the tap requested,
     * which the switch does not yet show.
     */
    public interface SwitchListener {
        void onChanged(View v, boolean isOpen);
    }
}
