/*
 * Shows an incoming-call screen for a device, vibrating in a loop and choosing an icon from the
 * DEVICE_TYPE extra until the user or a timer moves on. The intent_string extra, read into
 * callType in initWindow, picks the behaviour: CALL opens IntercomActivity by itself 3 s after
 * each resume, DOORBELL shows a button that opens it at once, and disconnect simply finishes. Both
 * ways into IntercomActivity pass a CameraBean holding only the device id and type id, plus
 * callType, then finish this screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CallView;

public class CallActivity extends BaseActivity {

    private CallView callView;
    private Vibrator vibrator;
    private String callType;
    private Handler handler = new Handler();
    /**
     * Opens the intercom for the same device and finishes. For CALL it is posted 3 s after each
     * resume unless a pause or a disconnect removes it first.
     */
    private Runnable intercomTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(CallActivity.this, IntercomActivity.class);
            CameraBean cameraBean = new CameraBean();
            cameraBean.setCameraId(getIntent().getStringExtra("intent_device_Id"));
            cameraBean.setTypeId(getIntent().getStringExtra("DEVICE_TYPE"));
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("intent_string", callType);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void initView() {
        callView = (CallView) viewFinder.getView(R.id.call_view);
        // B1 gets the doorbell icon, QT2-type devices the Q2 icon and every other type the lock
        // icon.
        if (DeviceType.B1 == DeviceType.getDeveiceType(getIntent().getStringExtra("DEVICE_TYPE"))) {
            callView.setImageRes(R.drawable.call_icon_doorbell);
        } else if (DeviceType.isQT2((DeviceType.getDeveiceType(getIntent().getStringExtra("DEVICE_TYPE"))))) {
            callView.setImageRes(R.drawable.call_icon_q2);
        } else {
            callView.setImageRes(R.drawable.call_icon_lock);
        }
        viewFinder.setOnClickListener(R.id.tv_call_disconnect, this);
        viewFinder.setOnClickListener(R.id.call_cont, this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {800, 1000, 800, 1000, 800, 1000};   // 停止 开启 停止 开启
        // The vibration loops until vibrator.cancel() in onPause.
        vibrator.vibrate(pattern, 1);           //从下标1处开始循环振动
        // Relies on initWindow having set callType before initView runs.
        if ("DOORBELL".equals(callType)) {
            viewFinder.setVisible(R.id.call_cont, true);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.black);
        callType = getIntent().getStringExtra("intent_string");
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_call_disconnect == v.getId()) {
            // Removing the pending task keeps a CALL screen from opening the intercom after the
            // user hung up.
            if ("CALL".equals(callType) && handler != null) {
                handler.removeCallbacks(intercomTask);
                handler = null;
            }
            finish();
        } else if (R.id.call_cont == v.getId()) {
            Intent intent = new Intent(CallActivity.this, IntercomActivity.class);
            CameraBean cameraBean = new CameraBean();
            cameraBean.setCameraId(getIntent().getStringExtra("intent_device_Id"));
            cameraBean.setTypeId(getIntent().getStringExtra("DEVICE_TYPE"));
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("intent_string", callType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause the vibration stops and the pending intercom task is dropped; onResume posts a
        // fresh 3 s task but does not restart vibration.
        vibrator.cancel();
        if (handler != null) {
            handler.removeCallbacks(intercomTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ring animation starts 1 s after every resume.
        callView.postDelayed(() -> {
            callView.startAnimation();
        }, 1000);
        if ("CALL".equals(callType))
            handler.postDelayed(intercomTask, 3000);
    }
}
