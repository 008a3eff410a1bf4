/*
 * Shows a full-width bottom sheet with four wheels, an hour and a minute for both a start and an
 * end time. The done button passes the date given to the constructor and the four wheel selections
 * to TimeSelectListener. The wheels are built in onCreate, so setListener can be called before or
 * after show.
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

public class TimePickerDialog extends Dialog implements View.OnClickListener {
    private LoopView startHourWheel;
    private LoopView startSecondWheel;
    private LoopView endHourWheel;
    private LoopView endSecondWheel;
    /**
     * -1 means no preset, and setupWheels then starts the wheels at the current time. A value
     * assigned before the first show makes both start and end wheels open at it.
     */
    int selectedHour = -1;
    int selectedMinute = -1;
    private Context context;
    private String date;
    TimeSelectListener listener;

    public TimePickerDialog(Context context, String date) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.date = date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_sel);
        setupWheels();
    }

    private void setupWheels() {
        startHourWheel = (LoopView) findViewById(R.id.start_hour);
        startSecondWheel = (LoopView) findViewById(R.id.start_second);
        endHourWheel = (LoopView) findViewById(R.id.end_hour);
        endSecondWheel = (LoopView) findViewById(R.id.end_second);

        startHourWheel.setWheelStyle(1);
        startSecondWheel.setWheelStyle(2);
        endHourWheel.setWheelStyle(1);
        endSecondWheel.setWheelStyle(2);

        Calendar calendar = Calendar.getInstance();
        // With no preset at 14:37, all four wheels start at hour 14 and minute 37.
        startHourWheel.setCurrentPosition(-1 == selectedHour ? calendar.get(Calendar.HOUR_OF_DAY) : selectedHour);
        startSecondWheel.setCurrentPosition(-1 == selectedMinute ? calendar.get(Calendar.MINUTE) : selectedMinute);
        endHourWheel.setCurrentPosition(-1 == selectedHour ? calendar.get(Calendar.HOUR_OF_DAY) : selectedHour);
        endSecondWheel.setCurrentPosition(-1 == selectedMinute ? calendar.get(Calendar.MINUTE) : selectedMinute);

        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fixed at 287dp tall, matching the parent's width and anchored to the bottom edge.
        lp.height = ScreenUtils.dip2px(context, 287);
        window.setAttributes(lp);
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            // The start and end values are passed in the order of the wheels, without checking
            // that the end comes after the start. The dialog closes even when no listener is set.
            if (listener != null)
                listener.onTimeSelected(date, startHourWheel.getSelectedItem(), startSecondWheel.getSelectedItem(),
                        endHourWheel.getSelectedItem(), endSecondWheel.getSelectedItem());
            dismiss();
        }
    }

    public interface TimeSelectListener {
        void onTimeSelected(String date, int startHour, int startMinutes, int endHour, int endMinute);
    }

}
