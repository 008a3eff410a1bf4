/*
 * Plays the video at the URL string from the intent extra in full screen with standard media
 * controls. A wake lock keeps the screen on from onResume to onPause. An empty URL shows a toast
 * and finishes before playback is set up, and any click closes the screen.
 */
package mine.ui.activity;

import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import commonbase.ui.activity.BaseActivity;

import mine.R;

public class FullScreenActivity extends BaseActivity {
    private VideoView videoView;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private String videoUrl = "";

    @Override
    protected void setContentViewBefore() {
        // Full-screen mode is applied before the layout is inflated.
        setFullScream();
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_full_screen;
    }

    @Override
    protected void initView() {
        videoView = (VideoView) viewUtils.getView(R.id.videoView);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here so that onResume can acquire it and onPause can release it, pairing each
        // acquire with one release.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myLock");


        videoUrl = getIntent().getStringExtra("intent_string");
        if (TextUtils.isEmpty(videoUrl)) {
            toast(getString(R.string.Play_the_video_is_empty));
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        // Reaching the end only shows a toast; the activity stays open.
        videoView.setOnCompletionListener(mp -> toast(getString(R.string.Play_to_complete)));
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Any click, from any view, closes the player.
        finish();
    }
}
