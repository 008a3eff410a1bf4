/*
 * Plays a cloud alarm video in a VideoPlayer, pausing and resuming it around the activity
 * lifecycle and stopping it on back or destroy.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.callback.ValueCallback;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.media.bean.AlarmDeviceItem;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

/**
 * 事件视频活动页
 */
public class EventVideoActivity extends BaseActivity implements ValueCallback<Boolean> {
    private VideoPlayer player;
    private boolean isFirstResume = true;
    private boolean needResume = true;

    protected CommonNavBar navBar;

    /**
     * Stops playback and clears needResume so that onResume will not restart it.
     */
    private void stopAndReset() {
        player.stopPlayback();
        needResume = false;
        isFirstResume = true;
    }

    @Override
    protected void initData() {
        getIntent().getStringExtra("intent_string");
        // The player's camera type comes from the typeId extra; initView must have found the
        // player first.
        String typeId = getIntent().getStringExtra("typeId");
        player.setCameraType(typeId);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_event));
        navBar.setOnNavBarClick((pos) -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        player = (VideoPlayer) viewFinder.getView(R.id.event_player);
        player.setPlayType(VideoPlayer.PlayType.CLOUD_ALARM);
        new AlarmDeviceItem();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_video;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onBackPressed() {
        // In full screen, back calls togglePlay instead of leaving the screen.
        if (player.isFullScreen()) {
            player.togglePlay();
        } else {
            // 停止并重置
            stopAndReset();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Toggles only while the player reports it is not paused.
        if (!player.getIsPause()) {
            player.togglePlayback(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Toggles playback again only when neither flag blocks it; stopAndReset clears needResume.
        if (!isFirstResume && needResume) {
            player.togglePlayback(this);
        }
    }

    @Override
    public void onReceiveValue(Boolean value) {
    }
}
