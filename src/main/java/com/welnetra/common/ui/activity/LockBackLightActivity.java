/*
 * Lets the user read and set a device's display backlight value with a seek bar. loadData fetches
 * display_light_value and moves the bar to it. Dragging only updates the brightness field, and
 * releasing the bar uploads that value once. Each request calls registerMediaListener before
 * sending and stopPlayback when its result arrives.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;

public class LockBackLightActivity extends BaseActivity implements OnSeekChangeListener {

    private CommonNavBar navBar;
    private IndicatorSeekBar seekBar;
    /**
     * Last value loaded or dragged; starts at 0 and is the value saved when the touch ends.
     */
    private int brightness = 0;
    private CameraBean deviceBean;

    /**
     * Fetches the current value. An empty value leaves the bar where it is, and a failed request
     * shows the result message.
     */
    private void loadBrightness() {
        registerMediaListener();
        ApiClient.getInstance().setDeviceData("LockBackLightActivity", deviceBean.getCameraId(), CommandBuilder.getSimpleField("display_light_value"), entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                stopPlayback();
                if (code == ApiResult.ResultCode.SUCCESS) {
                    // display_light_value, when present, must be a numeric string. Integer.valueOf throws on null
                    // or non-numeric text.
                    String value = MapUtils.getString(entity.getResultMap(), "display_light_value");
                    if (!TextUtils.isEmpty(value)) {
                        brightness = Integer.valueOf(value);
                        seekBar.setProgress(brightness);
                    }
                } else {
                    showToast(code.getMessage());
                }
            });
        });
    }

    /**
     * Uploads progress as display_light_value and shows the result message whether or not the
     * upload succeeded.
     */
    private void saveBrightness(int progress) {
        registerMediaListener();
        ApiClient.getInstance().uploadDeviceData("LockBackLightActivity", deviceBean.getCameraId(), CommandBuilder.setSimpleField("display_light_value", progress), entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                stopPlayback();
                showToast(code.getMessage());
            });
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_back_light;
    }

    @Override
    protected void initData() {
        super.initData();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void loadData() {
        loadBrightness();
    }

    @Override
    protected void bindViews() {
        // The device comes from the intent_bean extra and must be present, since both requests
        // read its camera id.
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.lock_back_light_reg));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        seekBar = viewFinder.getView(R.id.thumb_seekBar);
        seekBar.setOnSeekChangeListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * This only tracks the value. The upload happens once, in onStopTrackingTouch.
     */
    @Override
    public void onSeeking(SeekParams seekParams) {
        brightness = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        saveBrightness(brightness);
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }


}
