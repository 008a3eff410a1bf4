/*
 * Shows an hour wheel and a minute wheel at the bottom of the screen and hands the chosen pair,
 * together with the caller's tag, to a listener when done is tapped. onCreate inflates the layout,
 * and initViews binds the wheels, picks their starting positions and sizes the window to full
 * width by 287dp. Cancel, done and a touch outside all close it.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.widget.wheelview.LoopView;

import java.util.Calendar;

public class BottomTimeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LoopView hourPicker, minutePicker;
    OnTimeSelectedListener listener;
    /**
     * -1 marks "not set"; initViews then starts the wheel at the current clock value instead.
     */
    int initialHour = -1;
    int initialMinute = -1;
    /**
     * Passed back unchanged in the callback so one listener can tell several dialogs apart.
     */
    private String tag;

    public BottomTimeDialog(Context context, String tag) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.tag = tag;
    }

    private void initViews() {
        hourPicker = (LoopView) findViewById(R.id.loopView_hour);
        minutePicker = (LoopView) findViewById(R.id.loopView_second);
        hourPicker.setWheelStyle(1);
        minutePicker.setWheelStyle(2);
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR_OF_DAY gives 0 to 23, so at 14:05 with no initial values the wheels start
        // at positions 14 and 5.
        hourPicker.setCurrentPosition((-1 == initialHour) ? calendar.get(Calendar.HOUR_OF_DAY) : initialHour);
        minutePicker.setCurrentPosition((-1 == initialMinute) ? calendar.get(Calendar.MINUTE) : initialMinute);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        //获得窗体对象
        Window window = getWindow();
        //设置显示在底部
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtils.dp2px(context, 287f);
        window.setAttributes(params);
    }

    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (listener != null) {
                // Both values come straight from getSelectedItem with no conversion.
                listener.onTimeSelected(tag, hourPicker.getSelectedItem(), minutePicker.getSelectedItem());
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_time);
        initViews();
    }


    public interface OnTimeSelectedListener {
        void onTimeSelected(String tag, int hour, int minute);
    }

}
