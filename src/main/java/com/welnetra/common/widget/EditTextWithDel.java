/*
 * A search field with a search icon at the start and a clear icon at the end that appears only
 * while there is text. A text watcher swaps the icons after each edit. A touch that ends on the
 * clear icon empties the field. Clearing and the back key are reported to an optional
 * ClearListener set through setContentListener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welnetra.common.R;

public class EditTextWithDel extends EditText implements View.OnFocusChangeListener {

    private Drawable clearIcon, searchIcon;

    private Context context;

    ClearListener listener;

    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, R.attr.editTextStyle);
        this.context = context;
        init();
    }

    /**
     * A clear icon set in XML as the right drawable is kept; otherwise a default is loaded. Its
     * bounds are set by hand because setClearIconVisible uses setCompoundDrawables, which draws a
     * drawable only at its existing bounds.
     */
    private void init() {
        searchIcon = context.getResources().getDrawable(R.drawable.mall_icon_search);
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.nav_btn_close_b_h);
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    /**
     * An empty field gets only the search icon and notifies onClear; any text adds the clear icon
     * at the end. setCompoundDrawablesWithIntrinsicBounds sets the bounds itself.
     */
    private void updateClearIcon() {
        if (length() < 1) {
            if (listener != null) {
                listener.onClear();
            }
            setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        } else
            setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, clearIcon, null);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Only the key code is checked, so both the press and the release of back reach onBack.
     * Returning false lets the keyboard and the view handle the key as usual.
     */
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onBack();
            }
        }
        return false;
    }

    /**
     * Only a touch that ends inside the right icon counts as a clear tap.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (getCompoundDrawables()[2] != null) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // Between these two edges lies the right drawable, since total padding
                        // includes it and its drawable padding. With width 600, paddingRight 20
                        // and totalPaddingRight 80, x must be between 520 and 580.
                        boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight()))
                                && (x < (getWidth() - getPaddingRight()));
                        int clearIconHeight = getCompoundDrawables()[2].getBounds().height();
                        // The icon is taken as centred vertically. With height 100 and icon height
                        // 40, y must be between 30 and 70.
                        int clearIconY = (getHeight() - clearIconHeight) / 2;
                        boolean isInnerHeight = (y > clearIconY) && (y < (clearIconY + clearIconHeight));

                        if (isInnerWidth && isInnerHeight) {
                            setText("");
                            if (listener != null) {
                                listener.onClear();
                            }
                        }
                    }
                }
            }
        }
        // The event always goes on to EditText, so focus, the cursor and the keyboard still
        // respond to the tap that cleared the text.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    public interface ClearListener {
        void onClear();
        void onBack();
    }

    public void setContentListener(ClearListener listener) {
        this.listener = listener;
    }
}
