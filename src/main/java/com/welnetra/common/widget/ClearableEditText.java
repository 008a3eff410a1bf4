/*
 * An edit field that shows a clear icon as its right compound drawable while it has focus and
 * holds text, and empties the field when that icon is tapped. initView registers the view as its
 * own touch, focus and text listener. The public listener setters are therefore overridden to
 * store the caller's listeners, which the handlers call alongside their own work.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;

/**
 * @FileName: ClearableEditText.java
 * @Description: 自定义带清空按钮的EditText
 */
public class ClearableEditText extends AppCompatEditText implements
        View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    private Drawable clearIcon;   //清除按钮
    private OnTouchListener externalTouchListener;   //触摸监听事件
    private OnFocusChangeListener externalFocusListener;  //获取焦点事件

    public ClearableEditText(Context context) {
        super(context);
        initView(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		final int x = (int) event.getX();
		// Hit test on the horizontal position only: with width 600, right padding 20 and a 48 px
		// icon, any x above 532 counts. Every event in that area is consumed, so the outside
		// listener never sees it, and the text clears on ACTION_UP only.
		if (clearIcon.isVisible() && x > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);    //清除错误提示
                setText("");     //清除内容
            }
			return true;
		} else {
			if (externalTouchListener != null) {
				return externalTouchListener.onTouch(v, event);
			}
		}
		return false;
	}


    /**
     * 初始化清除按钮
     *
     * @param context
     */
    private void initView(Context context) {
        // The icon is tinted with the hint colour, and its bounds use the intrinsic height for
        // both sides, giving a square.
        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.search_icon_close_n));
        DrawableCompat.setTint(clearIcon, this.getCurrentHintTextColor());

        //Set bounds of our X button
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight(), clearIcon.getIntrinsicHeight());

        // Hide the button initially
        setClearIconVisible(false);
        // Finally, make this class handle all events
        super.setOnTouchListener(this);
        // The super setters are needed because this class's own overrides only store outside
        // listeners.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }
    private void setClearIconVisible(boolean visible) {
        // The other three compound drawables are passed back unchanged, so only the right slot
        // changes.
        clearIcon.setVisible(visible, false);
        final Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearIcon : null, compoundDrawables[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the icon only for non-empty text; losing focus always hides it.
            // The outside listener is told afterwards in both cases.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (externalFocusListener != null) {
            externalFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text set while the field is unfocused leaves the icon as it is, so filling the field
		// from code does not show it.
		if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //No action
    }

    @Override
    public void afterTextChanged(Editable s) {
        //No action
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Stores rather than registers: the view stays its own focus listener and forwards to this
        // one.
        externalFocusListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        externalTouchListener = l;
    }
}
