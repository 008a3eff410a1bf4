/*
 * A four-way direction pad that sends press-and-hold control commands for one device. onTouch maps
 * the touched button to a direction code and disables the other buttons while one is held. It
 * schedules a LongPressTask one second after the press. A release within that second cancels the
 * task and sends one control with status 0; a later release calls stopControl. sendControl refuses
 * while the device is marked offline, asking refreshStatus to re-read the state, and does nothing
 * unless setIsPlaying(true) was called. Every request carries deviceId, so setDeviceId must come
 * before any touch.
 */
package device.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.ServerApiClient;
import com.welnetra.common.util.DialogHelper;

import device.R;

import java.util.Map;

public class DeviceDetailCpControlView extends RelativeLayout implements View.OnTouchListener {
    private ItemViewHolder holder;
    /**
     * Time of the last ACTION_DOWN in milliseconds, compared on release or cancel against the 1000
     * ms threshold.
     */
    private long pressTime = 0;
    /**
     * Bound to the looper of the constructing thread, which is where the long-press task will run.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the task from the most recent press, so only that one can be removed.
     */
    private LongPressTask longPressTask;
    private String deviceId;
    /**
     * Set by the owner and overwritten by refreshStatus from the server's status field.
     */
    private boolean isOffLine;
    private boolean isPlaying;
    private CpControlListener listener;

    /**
     * Cast to Activity in refreshStatus for the loading dialog, so the view must be built with an
     * Activity context.
     */
    private Context context;

    public DeviceDetailCpControlView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DeviceDetailCpControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DeviceDetailCpControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setOnCustomClickLinsener(CpControlListener listener) {
        this.listener = listener;
    }

    private void initView() {
        holder = ItemViewHolder.create(context, R.layout.layout_device_detail_cp_control, this);
        holder.setOnTouchListener(R.id.DeviceCPCtrl_Left, this);
        holder.setOnTouchListener(R.id.DeviceCPCtrl_Top, this);
        holder.setOnTouchListener(R.id.DeviceCPCtrl_Right, this);
        holder.setOnTouchListener(R.id.DeviceCPCtrl_Bottom, this);
        // The close button only forwards the click to the listener, if one is set.
        holder.setOnClickListener(R.id.NavBar_close_control, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCpControlClick(v);
                }
            }
        });
    }

    public void setDeviceId(String id) {
        deviceId = id;
    }

    public void setIsOffLine(boolean isOffLine) {
        this.isOffLine = isOffLine;
    }

    public void setIsPlaying(boolean isPlayingVideo) {
        this.isPlaying = isPlayingVideo;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 1 = top, 2 = bottom, 3 = left, 4 = right, 0 = none
        int direction = 0;
        int id = v.getId();
        if (id == R.id.DeviceCPCtrl_Left) {
            direction = 3;
        } else if (id == R.id.DeviceCPCtrl_Top) {
            direction = 1;
        } else if (id == R.id.DeviceCPCtrl_Right) {
            direction = 4;
        } else if (id == R.id.DeviceCPCtrl_Bottom) {
            direction = 2;
        }
        // DOWN, UP and CANCEL are handled. MOVE does nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Passing the pressed direction keeps only that button enabled, so the other three
                // can't be pressed while it is held.
                setCtrlBtnEnable(direction);
                pressTime = System.currentTimeMillis();
                longPressTask = new LongPressTask(this, direction);
                // Runs after 1000 ms unless ACTION_UP or ACTION_CANCEL removes it first.
                handler.postDelayed(longPressTask, 1000);
                if (listener != null) {
                    listener.setResControlDirection(direction);
                }
                break;
            case MotionEvent.ACTION_UP:
                setCtrlBtnEnable(0);
                if (listener != null) {
                    // The listener hears about every release, short or long.
                    listener.onPlayToggle();
                }
                // Example: a release 400 ms after the press is a tap, so the pending task is
                // removed and one command with status 0 is sent; a release 1500 ms after means the
                // task already ran, so stopControl is called.
                if (System.currentTimeMillis() - pressTime < 1000) {
                    if (longPressTask != null) {
                        handler.removeCallbacks(longPressTask);
                    }
                    sendControl(direction, 0);
                } else {
                    stopControl();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setCtrlBtnEnable(0);
                if (longPressTask != null) {
                    handler.removeCallbacks(longPressTask);
                }
                // A cancel within the first second sends nothing, unlike a short release; after
                // one second it stops the control as a release would.
                if (System.currentTimeMillis() - pressTime >= 1000) {
                    stopControl();
                }
                break;
        }
        // Returning true on ACTION_DOWN consumes the gesture, so this listener keeps receiving the
        // later MOVE, UP and CANCEL events.
        return true;
    }

    public void sendControl(int direction, int status) {
        // The offline check comes first, so an offline device shows the toast and triggers a
        // status refresh even when no video is playing.
        if (isOffLine) {
            ToastUtils.show("设备离线，暂不能操作");
            refreshStatus();
            return;
        }
        if (!isPlaying) {
            return;
        }
        // Direction 0, from a touch on an unmapped view, sends nothing.
        if (direction > 0) {
            ApiClient.getInstance().uploadDeviceValue("CPCtrl", deviceId, status, direction, new NetCallback() {
                @Override
                public void onNetResult(final NetEntity entity) {
                    ApiClient.getInstance().handleResult(entity, new ServerApiClient.OnFinishListener() {
                        @Override
                        public void onFinish(ResultCode result) {
                            // Only FAIL shows a toast; success is silent.
                            if (result == ResultCode.FAIL) {
                                ToastUtils.show(result.getMessage());
                            }
                        }
                    });
                }
            });
        }
    }

    public void refreshStatus() {
        // Shows a loading dialog, then sets isOffLine from the data map's status, where "0" counts
        // as offline. The dialog is dismissed for every result code, but isOffLine changes only on
        // SUCCESS.
        DialogHelper.getInstance().showLoading((Activity) context);
        ApiClient.getInstance().queryDeviceTask("getDeviceLiveInfo", deviceId, new NetCallback() {
            @Override
            public void onNetResult(final NetEntity entity) {
                ApiClient.getInstance().handleResult(entity, new ServerApiClient.OnFinishListener() {
                    @Override
                    public void onFinish(ResultCode result) {
                        DialogHelper.getInstance().dismiss();
                        switch (result) {
                            case SUCCESS:
                                Map map = MapUtils.getMap(entity.getResultMap(), "data");
                                isOffLine = "0".equals(MapUtils.getString(map, "status"));
                                break;
                        }
                    }
                });
            }
        });
    }

    public void setCtrlBtnEnable(int direction) {
        // Direction 0 enables all four buttons; 1 to 4 enables only the matching one. Example: 3
        // leaves only the left button enabled.
        holder.setEnabled(R.id.DeviceCPCtrl_Left, direction == 3 || direction == 0);
        holder.setEnabled(R.id.DeviceCPCtrl_Top, direction == 1 || direction == 0);
        holder.setEnabled(R.id.DeviceCPCtrl_Right, direction == 4 || direction == 0);
        holder.setEnabled(R.id.DeviceCPCtrl_Bottom, direction == 2 || direction == 0);
    }

    private void stopControl() {
        // Sends CtrlStop for the device without the offline and playing checks that sendControl
        // applies.
        ApiClient.getInstance().uploadDeviceTime("CtrlStop", deviceId);
    }

}
