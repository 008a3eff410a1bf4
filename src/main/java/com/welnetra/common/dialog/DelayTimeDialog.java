/*
 * Shows two wheels in a centered dialog, both starting at 0, and sends their selection with the
 * caller's tag to a listener when done is tapped. The layout is inflated in onCreate, and
 * initViews binds the wheels and buttons and sizes the window. Done refuses the case where both
 * wheels are at 0: it shows a toast and leaves the dialog open.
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
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.widget.wheelview.LoopView;

public class DelayTimeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LoopView hourPicker, secondPicker;
    OnDelayTimeSelectedListener listener;
    private String tag;

    public DelayTimeDialog(Context context, String tag) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.tag = tag;
    }

    private void initViews() {
        hourPicker = (LoopView) findViewById(R.id.loopView_hour);
        secondPicker = (LoopView) findViewById(R.id.loopView_second);
        hourPicker.setWheelStyle(2);
        secondPicker.setWheelStyle(2);

        hourPicker.setCurrentPosition(0);
        secondPicker.setCurrentPosition(0);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        //获得窗体对象
        Window window = getWindow();
        //设置显示居中
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        // The division comes first, so the remainder is dropped: 1080px gives 108*9 = 972, and
        // 1089px also gives 972.
        params.width = ScreenUtils.getScreenWidth(context) / 10 * 9;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Clears the window background so only the layout's own drawing shows around the content.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void setListener(OnDelayTimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            // Only the pair 0 and 0 is refused; either wheel alone at 0 passes.
            if (secondPicker.getSelectedItem() == 0 && hourPicker.getSelectedItem() == 0) {
                ToastUtils.showToast("延时时间不能为00:00！");
                return;
            }
            if (listener != null) {
                // The second wheel's value goes into the minute parameter of the callback.
                listener.onTimeSelected(tag, hourPicker.getSelectedItem(), secondPicker.getSelectedItem());
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selector_time);
        initViews();
    }

    public interface OnDelayTimeSelectedListener {
        void onTimeSelected(String tag, int hour, int minute);
    }
}
