/*
 * Controls a curtain child device behind a gateway. Two mirrored seek bars and a DoorCurtainView
 * show how far the curtain is open. Releasing a bar sends the new open percentage, and the bottom
 * NavView sends open, stop or close motor commands or opens the timing screen. At startup,
 * subscribeStatus reads the device's reverse setting into isReversed and then calls queryStatus to
 * load open_pct. Pushed G_DEVICECHANGE messages redraw the same views through applyProgress until
 * onDestroy removes the listener. isReversed flips every mapping between the device's open_pct and
 * the screen, and the settings screen can replace it when it returns.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.DoorCurtainView;
import com.welnetra.common.widget.NavView;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;

/**
 * @description: 门窗帘
 */
public class DoorCurtainActivity extends BaseActivity implements OnSeekChangeListener, NavView.OnItemCheckedListener, DoorCurtainView.OnCurtainListener {

    /**
     * Read from the "intent_bean" extra. Its child device id goes into each command as the device
     * id, and its camera id is passed beside the command to ApiClient.
     */
    private CameraBean cameraBean;

    private CommonNavBar navBar;

    private DoorCurtainView curtainView;
    private IndicatorSeekBar firstSeekBar;
    private IndicatorSeekBar secondSeekBar;
    private NavView navView;

    /**
     * Read from the "DEVICE_ITEM" extra. Only "device_name" is read from it, for the nav bar
     * title, so the extra must be present.
     */
    private Map<String, Object> deviceItem;

    /**
     * True when the device's "reverse" value is "0", or whatever the settings screen sends back.
     * It decides whether open_pct maps directly onto the first seek bar or as 100 minus it, and it
     * swaps the up and down directions for items 0 and 2.
     */
    private boolean isReversed;

    /**
     * The fraction from 0 to 1 that onSeeking last passed to the curtain view, taken from the
     * first bar.
     */
    private float lastOffset;

    /**
     * Kept in a field so that the same instance is added in initData and removed in onDestroy. A
     * second evaluation of the method reference would create a different object, which the removal
     * could not match.
     */
    private final NotifyService.MessageListener notifyListener = this::onDeviceMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_door_curtain;
    }

    @Override
    protected void initViews() {
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
        // 顶部导航栏
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
                R.drawable.nav_icon_setup, (String) deviceItem.get("device_name"));
        navBar.setOnNavBarClick(type -> {
            if (type == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (type == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // Passes the current isReversed value under "USE_PERMISSION_INDEX". The result
                // comes back with request code 100 and is read in onActivityResult.
                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("intent_bean", cameraBean);
                intent.putExtra("USE_PERMISSION_INDEX", isReversed);
                startActivityForResult(intent, 100);
            }
        });
        // 窗帘
        curtainView = (DoorCurtainView) viewFinder.getView(R.id.door_curtain);
        curtainView.setListener(this);

        firstSeekBar = (IndicatorSeekBar) viewFinder.getView(R.id.thumb_seekBar_1);
        secondSeekBar = (IndicatorSeekBar) viewFinder.getView(R.id.thumb_seekBar_2);
        // Both bars share this listener; onSeeking tells them apart by comparing
        // seekParams.seekBar.
        firstSeekBar.setOnSeekChangeListener(this);
        secondSeekBar.setOnSeekChangeListener(this);
        // 下面功能栏
        navView = (NavView) viewFinder.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        subscribeStatus();

        // Pushed device messages are handled by onDeviceMessage until the screen is destroyed.
        BaseContext.instance.addNotifyListener(notifyListener);
    }

    @Override
    protected void onDestroy() {
        BaseContext.instance.removeNotifyListener(notifyListener);
        super.onDestroy();
    }

    /**
     * Parses each pushed message as JSON. Only type G_DEVICECHANGE with a non-empty data map
     * reaches applyProgress. Bad JSON is printed and dropped.
     */
    private void onDeviceMessage(String msg) {
        LogUtils.d("DoorCurtainActivity", "msg: " + msg);
        try {
            Map<String, Object> entity = JsonUtil.parseMap(msg);
            if ("G_DEVICECHANGE".equals(entity.get("type"))) {
                Map<String, Object> data = (Map<String, Object>) entity.get("data");
                if (data != null && !data.isEmpty()) {
                    applyProgress(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Keeps the bars mirrored. For example, dragging the first bar to 30 sets the second to
        // 70. Dragging the second to 70 sets the first to 30.
        if (firstSeekBar == seekParams.seekBar) {
            secondSeekBar.setProgress(100 - seekParams.progress);
        } else {
            firstSeekBar.setProgress(100 - seekParams.progress);
        }
        // The offset and label always come from the first bar, whichever bar moved. A first bar at
        // 30 gives offset 0.3 and the label "70%".
        lastOffset = firstSeekBar.getProgress() / 100f;
        curtainView.setOffSet(lastOffset);
        int _progress = 100 - firstSeekBar.getProgress();
        viewFinder.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, String.valueOf(_progress)) + "%");
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    // 发送开合百分比
    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // Sent only when the finger lifts, not while dragging. With the first bar at 30, this
        // sends "30", or "70" when isReversed is true.
        sendCommand(0, "open_pct",
                String.valueOf(isReversed ? 100 - firstSeekBar.getProgress() : firstSeekBar.getProgress()));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemChecked(int index, boolean isOn) {
        // Items 0 and 2 send opposite directions, swapped by isReversed. Item 1 stops the motor
        // and item 3 opens TimingActivity. Any other index does nothing.
        if (index == 0) {
            sendCommand(index, "motor_direction", isReversed ? "up" : "down");
        } else if (1 == index) {//停
            sendCommand(index, "motor_direction", "stop");
        } else if (2 == index) {
            sendCommand(index, "motor_direction", isReversed ? "down" : "up");
        } else if (3 == index) {//定时
            Intent intent = new Intent(this, TimingActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivity(intent);
        }
    }

    public void queryStatus() {
        // Asks only for open_pct. registerMediaListener is called before the request and
        // stopPlayback in the callback, whatever the result. An empty open_pct leaves every view
        // unchanged.
        registerMediaListener();
        String cmd = CommandBuilder.getGatewayDeviceStatus(cameraBean.getChildDeviceId(),
                Arrays.asList("open_pct"));
        ApiClient.getInstance().setDeviceData("DoorCurtainActivity", cameraBean.getCameraId(),
                cmd, entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    stopPlayback();
                    if (ApiResult.ResultCode.SUCCESS == resultCode) {
                        String openPct = MapUtils.getString(entity.getResultMap(), "open_pct");
                        if (TextUtils.isEmpty(openPct)) {
                            return;
                        }
                        // open_pct must be whole-number text for Integer.valueOf. Example: "40"
                        // with isReversed false gives label 60%, offset 0.4, first bar 40 and
                        // second bar 60. With isReversed true it gives label 40%, offset 0.6,
                        // first bar 60 and second bar 40.
                        Object _progress = (isReversed ? openPct : Integer.valueOf(100 - Integer.valueOf(openPct)));
                        viewFinder.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, _progress) + "%");
                        float offset = isReversed ? 100 - (Float.valueOf(openPct)) : (Float.valueOf(openPct));
                        curtainView.setOffSet(offset / 100);
                        firstSeekBar.setProgress(isReversed ? 100 - Float.valueOf(openPct) : Float.valueOf(openPct));
                        secondSeekBar.setProgress(isReversed ? Float.valueOf(openPct) : 100 - Float.valueOf(openPct));
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

    public void sendCommand(int index, String dpIdKey, String value) {
        registerMediaListener();
        // The command carries device_id set to the child device id, plus the single key dpIdKey
        // set to value, as SET_GATEWAY_DEVICE_STATUS.
        String cmd = CommandBuilder.buildMapCommand("SET_GATEWAY_DEVICE_STATUS",
                new String[]{"device_id", dpIdKey},
                cameraBean.getChildDeviceId(), value);
        ApiClient.getInstance().uploadDeviceData("DoorCurtainActivity", cameraBean.getCameraId(),
                cmd, entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    stopPlayback();
                    if (ApiResult.ResultCode.SUCCESS == resultCode) {
                        // The item is marked checked only when the value sent was "1". For
                        // example, "stop" from item 1 leaves item 1 unchecked.
                        navView.setItemChecked(index, "1".equals(value));
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. With RESULT_OK, data is read without a null check.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                // Falls back to true when the settings screen omits the extra.
                isReversed = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                break;
            default:
                break;
        }
    }

    /**
     * The last open_pct that applyProgress drew, used to skip repeated pushes. queryStatus neither
     * reads nor sets it.
     */
    private String lastOpenPct;

    private void subscribeStatus() {
        // Registered before the request goes out, so the answer always finds it to release.
        registerMediaListener();
        // queryStatus runs only after the reverse flag is known, so the first drawing uses the
        // right mapping. On failure, a toast is shown and no status is loaded.
        ApiClient.getInstance().queryDeviceTask("DoorCurtainActivity", cameraBean.getChildDeviceId(),
                entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    stopPlayback();
                    if (ApiResult.ResultCode.SUCCESS == resultCode) {
                        String reverse = MapUtils.getString(entity.getResultMap(), "reverse");
                        // Only the exact text "0" sets reversed. Any other value, including a
                        // missing one, clears it.
                        isReversed = "0".equals(reverse);
                        queryStatus();
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }

    private void applyProgress(Map<String, Object> data) {
        // The cast requires pushed values to arrive as strings. The mapping below matches
        // queryStatus, so a push and a query of the same open_pct draw the same screen.
        String openPct = (String) data.get("open_pct");
        if (TextUtils.isEmpty(openPct)) {
            return;
        }
        // 去掉重复刷新
        if (openPct.equals(lastOpenPct)) {
            return;
        }
        lastOpenPct = openPct;
        float offset = isReversed ? 100 - Float.valueOf(openPct) : Float.valueOf(openPct);
        curtainView.setOffSet(offset / 100);
        Object _progress = (isReversed ? openPct : Integer.valueOf(100 - Integer.valueOf(openPct)));
        viewFinder.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, _progress) + "%");
        firstSeekBar.setProgress(isReversed ? 100 - (Float.valueOf(openPct)) : Float.valueOf(openPct));
        secondSeekBar.setProgress(isReversed ? Float.valueOf(openPct) : 100 - (Float.valueOf(openPct)));
    }
}
