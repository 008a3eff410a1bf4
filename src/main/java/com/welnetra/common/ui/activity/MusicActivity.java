/*
 * Shows a camera's music list in a pull-to-refresh list bound to MusicListAdapter. It loads from
 * the music URL with a query built from the camera id. Leaving by the nav bar back icon or the
 * system back key first sends the voice-control command built from "0" to the camera. It then
 * returns the adapter's current name as "intent_string" with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MusicListAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

/**
 * 音乐列表
 */
public class MusicActivity extends BaseActivity {

    protected CommonNavBar navBar;
    protected UniversalRVWithPullToRefresh listView;

    private MusicListAdapter adapter;
    private CameraBean cameraBean;

    private ListParams dataConfig;

    @Override
    protected void initData() {
        // listView is used further down, so initView must already have assigned it.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        getIntent().getStringExtra("intent_string");

        // With no camera the list is never bound and adapter stays null.
        if (cameraBean == null)
            return;

        // The adapter receives the camera id along with the context.
        adapter = new MusicListAdapter(this, cameraBean.getCameraId());
        dataConfig = new ListParams();
        dataConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        dataConfig.setMessage(ApiClient.getInstance().musicUrl);
        dataConfig.setExtras(ApiClient.getInstance().buildSensorQuery(cameraBean.getCameraId(), null));
        dataConfig.setTexts("data");
        dataConfig.setTitle("MusicActivity");
        dataConfig.setShowFooter(false);
        listView.setISFirstDeal(true);
        dataConfig.setHint("page");
        dataConfig.setOptions((data) -> {

        });
        listView.bindAdapter(dataConfig, adapter);
    }

    @Override
    protected void initView() {

        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", this.getString(R.string.music_list));
        navBar.setOnNavBarClick((pos) -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                stopMusic();
                Intent intent = new Intent();
                intent.putExtra("intent_string", adapter.getCurrentName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        listView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void stopMusic() {

        String playCmd = CommandBuilder.setVoiceCtrl("0");

        // The result goes to handleResult with an empty handler, so neither success nor failure
        // changes this screen.
        ApiClient.getInstance().uploadDeviceData("stopMusic", cameraBean.getCameraId(), playCmd, (result) -> ApiClient.getInstance().handleResult(result, (resultCode) -> {

        }));
    }

    /**
     * Mirrors the nav bar back icon: the command is sent first, then the current name is returned.
     */
    @Override
    public void onBackPressed() {
        stopMusic();
        Intent intent = new Intent();
        intent.putExtra("intent_string", adapter.getCurrentName());
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }
}
