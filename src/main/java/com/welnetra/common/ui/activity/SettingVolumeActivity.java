/*
 * Shows and changes one device's volume_number with a seek bar. loadData reads the current value
 * and moves the bar to it. onSeeking keeps the latest position in progress, and
 * onStopTrackingTouch uploads it once per drag. Only failed uploads show a toast.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

public class SettingVolumeActivity extends BaseActivity implements OnSeekChangeListener {

    private static final String TAG = SettingVolumeActivity.class.getName();
    private CommonNavBar navBar;
    private IndicatorSeekBar volumeSeekBar;
    /**
     * Latest drag position, starting at 0; this is the value saved when the finger lifts.
     */
    private int progress = 0;
    private CameraBean device;

    /**
     * Reads the single volume_number field for the device. An empty or null value leaves the bar
     * where it is; anything else is parsed as an integer progress.
     */
    private void loadVolume() {
        ApiClient.getInstance().setDeviceData(TAG, device.getCameraId(), CommandBuilder.getSimpleField("volume_number"),
                entity -> ApiClient.getInstance().deliverResult(entity, code -> {
                    if (code == ApiResult.SUCCESS) {
                        String volume = MapUtils.getString(entity.getResultMap(), "volume_number");
                        if (!StringChecks.isEmptyOrNullString(volume)) {
                            int volumeProgress = Integer.parseInt(volume);
                            volumeSeekBar.setProgress(volumeProgress);
                        }
                    }
                }));
    }

    /**
     * Sends the level as a decimal string, so a progress of 35 is sent as "35". Success shows
     * nothing.
     */
    private void saveVolume(String level) {
        ApiClient.getInstance().uploadDeviceData(TAG, device.getCameraId(), CommandBuilder.setSimpleField("volume_number", level),
                entity -> ApiClient.getInstance().deliverResult(entity, code -> {
                    if (code != ApiResult.SUCCESS) {
                        ToastUtils.show(code.getMessage());
                    }
                }));
    }

    @Override
    protected void loadData() {
        loadVolume();
    }

    @Override
    protected void initView() {
        // loadVolume and saveVolume both read device.getCameraId, so they depend on this
        // assignment.
        this.device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.setting_volume));
        navBar.setOnNavBarClick(item -> {
            if (item == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        volumeSeekBar = (IndicatorSeekBar) viewFinder.getView(R.id.thumb_seekBar);
        volumeSeekBar.setThumbDrawable(getResources().getDrawable(R.drawable.shape_blue_dot));
        // Registers this activity as the listener, so the onSeeking and onStopTrackingTouch
        // callbacks below come from this bar.
        volumeSeekBar.setOnSeekChangeListener(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_volume;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // Saves once per drag, when the finger lifts, rather than on every step of the drag.
        saveVolume("" + progress);
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Reads the bar's own progress rather than the value in seekParams.
        progress = volumeSeekBar.getProgress();
    }
}
