/*
 * Presents one number wheel with a title and a unit, and on done converts the selected entry's
 * text value to an int for the listener. Two constructors let callers keep the default dialog
 * style or pass their own style resource. onCreate inflates the layout, and initViews then applies
 * the stored wheel style, title and unit and sizes the window.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.wheelview.LoopView;

/**
 * Centered dialog with a single number wheel. Title and unit are read only once, in initViews
 * during onCreate, so set them before the first show. The wheel style can still change afterwards
 * through setWheelStyle.
 */
public class WheelNumberDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LoopView numberPicker;
    /**
     * Zero picks the default size in initViews.
     */
    private int width, height;
    OnNumberSelectedListener listener;
    /**
     * Stored so initViews can apply it when the wheel is bound; it stays 0 if never set.
     */
    private int wheelStyle;
    private String unit;
    private String title;

    public WheelNumberDialog(Context context) {
        this(context, R.style.Base_Custome_Dialog);
    }

    public WheelNumberDialog(Context context, int defStyleRes) {
        super(context, defStyleRes);
        this.context = context;
    }


    private void initViews() {
        numberPicker = findViewById(R.id.loopView_sum);
        numberPicker.setWheelStyle(wheelStyle);
        // The wheel starts at position 1, not 0.
        numberPicker.setCurrentPosition(1);

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_unit)).setText(unit);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        //获得窗体对象
        Window window = getWindow();
        //设置显示居中
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        if (width != 0) {
            params.width = width;
        } else {
            // The defaults are the screen width minus 28dp and half the screen height; 1080x1920
            // at density 3 gives 996 by 960 pixels.
            params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 28f);
        }
        if (height != 0) {
            params.height = height;
        } else {
            params.height = (int) (ScreenUtils.getScreenHeight(context) * 0.5);
        }
        window.setAttributes(params);

    }

    public void setListener(OnNumberSelectedListener listener) {
        this.listener = listener;
    }

    public void setWheelStyle(int wheelStyle) {
        this.wheelStyle = wheelStyle;
        // Before onCreate the wheel has not been bound, so the value is only stored.
        if (numberPicker != null)
            numberPicker.setWheelStyle(wheelStyle);
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (listener != null) {
                int curSelectedPosition = numberPicker.getSelectedItem();
                // The selected index looks up the wheel's item and its string value is parsed, so
                // an item "30" delivers 30. A value that is not an integer makes Integer.valueOf
                // throw NumberFormatException.
                String value = numberPicker.items.get(curSelectedPosition).getValue();
                listener.onNumberSelected(Integer.valueOf(value));
            }
            // Done dismisses even without a listener.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_sel);
        initViews();
    }


    public interface OnNumberSelectedListener {
        void onNumberSelected(int number);
    }

}
