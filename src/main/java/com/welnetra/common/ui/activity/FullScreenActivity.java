/*
 * Plays a video in full screen from the URL passed as the "intent_string" extra, with a standard
 * media controller. A missing or empty URL closes the screen before any playback is set up. A full
 * wake lock keeps the screen on while the activity is in the foreground: onResume takes it and
 * onPause gives it back. A playback error, the back key and any click routed to onClick each close
 * the screen with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welnetra.common.R;

/**
 * Description: 全屏视频播放
 */
public class FullScreenActivity extends BaseActivity {

    private VideoView videoView;
    private String videoUrl = "";
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void initViews() {
        videoView = (VideoView) ViewFinder.getView(R.id.videoView);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is only created here; onResume acquires it and onPause releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myLock");

        videoUrl = getIntent().getStringExtra("intent_string");
        if (TextUtils.isEmpty(videoUrl)) {
            // Returning here leaves the video view without a controller or source.
            finish();
            return;
        }

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(mp -> showToast(""));
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // before the screen closes.
        videoView.setOnErrorListener((mp, what, extra) -> {
            setResult(RESULT_OK);
            finish();
            return true;
        });
        videoView.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen;
    }

    @Override
    protected void setupWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {
        loadData();
    }

    @Override
    protected void setupData() {
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }
    
    @Override
    public void onClick(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
