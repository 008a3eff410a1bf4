/*
 * Builds a compound input of a left icon, a text box and a right image button, filled from a
 * layout inflated into this FrameLayout. A text watcher shows the right button only while the box
 * holds text. Clicking it hands the event to a RightButtonListener if one is set; otherwise it
 * clears the text, and the watcher then hides the button again. XML attributes set the icon, hint,
 * text colour and password mode. setMaxLength enforces its limit through an input filter.
 */
package mine.ui.widget;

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

import mine.R;

public class IconTextField extends FrameLayout {

    View rootView;
    ImageView iconView;
    ImageButton rightButton;
    EditText editText;
    int maxLength;
    /**
     * Default text colour, replaced by the IcontextColor attribute when one is given.
     */
    int textColor = Color.DKGRAY;
    int minLength = 0;

    /**
     * Null by default, in which case the right button clears the text instead of calling out.
     */
    RightButtonListener listener;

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
        // Inflated with attachToRoot true, so the children sit under this view and the
        // findViewById calls below can find them.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_icon_text_field, this, true);
        iconView = (ImageView) findViewById(R.id.imageView);
        rightButton = (ImageButton) findViewById(R.id.imageButton);
        editText = (EditText) findViewById(R.id.editText);

        // When a listener is set it receives this whole field, and the text is not cleared
        // automatically.
        rightButton.setOnClickListener((View v) -> {
            if(listener!=null){
                listener.onRightButtonClick(this);
            }else{
                clearText();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including setText and clearText, so the button visibility
                // tracks the content.
                updateRightButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // For the code-only constructor no attributes exist, so the icon and the initial button
        // visibility are left as the layout defines them.
        if (attrs != null) {

            try {
                final TypedArray a = getContext().obtainStyledAttributes(attrs,
                        R.styleable.IconTextField, defStyleAttr, 0);
                // Falls back to the platform lock icon when leftIcon is not set.
                int leftIcon = a.getResourceId(R.styleable.IconTextField_leftIcon, android.R.drawable.ic_lock_lock);
                iconView.setImageResource(leftIcon);

                String placeholder = a.getString(R.styleable.IconTextField_placeholder);
                if (placeholder != null)
                    editText.setHint(placeholder);
                textColor = a.getColor(R.styleable.IconTextField_IcontextColor, textColor);
                editText.setTextColor(textColor);

                boolean isPassword = a.getBoolean(R.styleable.IconTextField_isPassword, false);
                if (isPassword) {
                    // The password variation combined with the text class masks the typed
                    // characters.
                    int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    editText.setInputType(inputType);
                }


                a.recycle();

                // Sets the starting state, because the watcher only reacts to later changes; an
                // empty box starts with the button GONE.
                rightButton.setVisibility(editText.length() == 0 ? View.GONE : View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setEditInputType(int inputType) {
        editText.setInputType(inputType);
    }

    final void updateRightButton() {
        boolean visible = editText.length() > 0;
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private void clearText() {
        // Setting null empties the box and triggers the watcher, which hides the right button.
        editText.setText(null);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * setFilters replaces any filters already on the box with this single length filter; with max
     * 11, a twelfth character is cut off.
     */
    public void setMaxLength(int max) {
        maxLength = max;
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(max);
        editText.setFilters(filterArray);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMinLength(int min) {
        minLength = min;
    }

    public int getMinLength() {
        return minLength;
    }

    public EditText getEdit() {
        return editText;
    }

    public ImageView getIconView(){
        return iconView;
    }

    public ImageButton getRightButton(){
        return rightButton;
    }

    public void setPlaceholder(String temp) {
        editText.setHint(temp);
    }

    public void setListener(RightButtonListener listener){
        this.listener = listener;
    }

}
