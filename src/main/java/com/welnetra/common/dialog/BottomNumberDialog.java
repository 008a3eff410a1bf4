/*
 * Shows a centered single-wheel picker and reports the wheel's selected item to a listener when
 * the done button is tapped. onCreate inflates the layout and then runs initViews, which binds the
 * wheel and buttons and sizes the window. Because of that, setSize has to be called before the
 * first show to take effect. Cancel closes the dialog without a callback, and done closes it after
 * the callback.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.wheelview.LoopView;

public class BottomNumberDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LoopView numberPicker;
    /**
     * Zero means "use the default" in initViews; any other value is taken as pixels.
     */
    private int width, height;
    OnNumberPickedListener listener;

    public BottomNumberDialog(Context context) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
    }


    private void initViews() {
        numberPicker = (LoopView) findViewById(R.id.loopView_sum);
        numberPicker.setWheelStyle(8);
        numberPicker.setCurrentPosition(1);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        //获得窗体对象
        Window window = getWindow();
        //设置显示居中
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        // With no size set, width is the screen width minus 28dp and height is half the screen
        // height. For a 1080x1920 screen at density 3 that gives 1080-84=996 by 960 pixels.
        if (width != 0) {
            params.width = width;
        } else {
            params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 28f);
        }
        if (height != 0) {
            params.height = height;
        } else {
            params.height = (int) (ScreenUtils.getScreenHeight(context) * 0.5);
        }
        window.setAttributes(params);

    }

    public void setListener(OnNumberPickedListener listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (listener != null) {
                // The listener is optional; without one, done only dismisses.
                listener.onNumberPicked(numberPicker.getSelectedItem());
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_num);
        initViews();
    }


    public interface OnNumberPickedListener {
        void onNumberPicked(int number);
    }

}
