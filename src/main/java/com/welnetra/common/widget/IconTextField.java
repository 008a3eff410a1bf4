/*
 * Input field with a left icon and a right button. The button clears the text unless an
 * OnIconClickListener is set, in which case the listener gets the tap instead. A text watcher
 * keeps the button visible only while the field has text. XML attributes set the icon, hint, text
 * color and password mode, and length limits are set from code.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welnetra.common.R;

/**
 * 整个项目风格Field布局
 */

public class IconTextField extends FrameLayout {
    View rootView;
    ImageView iconView;
    EditText editText;
    ImageButton clearButton;
    OnIconClickListener listener;
    /**
     * Fallback color, used only when XML attributes are present; a view built in code keeps the
     * layout's text color.
     */
    int textColor = Color.DKGRAY;
    /**
     * Stored and returned only; nothing in this class checks the text against it.
     */
    int minLength = 0;
    /**
     * 0 until setMaxLength is called; no length filter is applied before then.
     */
    int maxLength;

    public IconTextField(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public IconTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public IconTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_icon_text_field, this, true);
        iconView = (ImageView) findViewById(R.id.imageView);
        clearButton = (ImageButton) findViewById(R.id.imageButton);
        editText = (EditText) findViewById(R.id.editText);
        // A set listener replaces clearing entirely, so it must clear the text itself if that is
        // wanted.
        clearButton.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onClick(this);
            } else {
                clearText();
            }
        });
        // 添加输入监听
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including setText and clearText, so the button follows the
                // content.
                updateClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Any exception while reading attributes is printed and the remaining steps are skipped,
        // including recycle and setting the initial button state.
        try {
            // Without attributes, as when the view is built in code, none of the styling runs, and
            // the clear button keeps the layout's visibility until the first text change.
            if (attrs != null) {
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextField, defStyleAttr, 0);
                // Without leftIcon, the platform lock icon is shown.
                int iconId = typedArray.getResourceId(R.styleable.IconTextField_leftIcon, android.R.drawable.ic_lock_lock);
                iconView.setImageResource(iconId);
                String placeholder = typedArray.getString(R.styleable.IconTextField_placeholder);
                if (placeholder != null) {
                    editText.setHint(placeholder);
                }
                textColor = typedArray.getColor(R.styleable.IconTextField_IcontextColor, textColor);
                editText.setTextColor(textColor);
                boolean isPwd = typedArray.getBoolean(R.styleable.IconTextField_isPassword, false);
                if (isPwd) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                typedArray.recycle();
                // 无内容时隐藏清空按钮
                clearButton.setVisibility(editText.length() == 0 ? GONE : VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateClearButton() {
        boolean show = editText.length() > 0;
        clearButton.setVisibility(show ? VISIBLE : GONE);
    }

    public EditText getEdit() {
        return editText;
    }

    /**
     * Setting null leaves an empty field; the watcher then hides the button.
     */
    private void clearText() {
        editText.setText(null);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Replaces every existing filter with one length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public ImageButton getRightButton() {
        return clearButton;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * The parameter name shadows android.text.InputType within this method.
     */
    public void setEditInputType(int InputType){
        editText.setInputType(InputType);
    }

    public void setPlaceholder(String text) {
        editText.setHint(text);
    }

    public void setListener(OnIconClickListener mListener) {
        this.listener = mListener;
    }

    public interface OnIconClickListener {
        void onClick(IconTextField field);
    }
}
