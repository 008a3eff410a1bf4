/*
 * Plays one video, taken either from a record passed as a parcelable under "data" or from a plain
 * URL under "intent_string"; the record's path wins when both are present. initView must bind the
 * VideoView before initData sets up the controller, the listeners and the URI. Playback starts in
 * onResume and pauses in onPause. The toolbar offers sharing through the Umeng share SDK and, for
 * records, deleting the file; leaving by back or by a playback error reports RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welnetra.common.util.FileUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.welnetra.common.R;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.util.DialogHelper;
import com.norbenia.projectframe.util.ScreenUtils;

public class VideoActivity extends BaseActivity {
    private VideoView videoView;
    private String videoUrl;
    private VideoBean videoBean;
    private MediaController mediaController;

    @Override
    protected void initData() {
        videoBean = getIntent().getParcelableExtra("data");
        videoUrl = getIntent().getStringExtra("intent_string");
        if (null != videoBean) {
            viewFinder.setText(R.id.NavBar_Title, videoBean.getTitle());
        }
        // The delete button appears only when no URL string came in, so deletion targets the
        // record's path.
        viewFinder.setVisible(R.id.iv_delete, videoUrl == null);

        mediaController = new MediaController(this);
        // Posted so it runs after layout, when getTop is known. The controller's bottom padding is
        // the view's top minus the status bar height; for example, a top of 300 px and a 60 px bar
        // give 240 px.
        videoView.post(() -> {
            mediaController.setPadding(0, 0, 0, videoView.getTop() - ScreenUtils.getStatusBarHeight(this));
            mediaController.setBackgroundResource(R.color.transparent);
        });

        videoView.setMediaController(mediaController);
        registerMediaListener();
        videoView.setOnPreparedListener(mp -> {
            // When the first frame renders, the placeholder background is cleared and stopPlayback
            // is called. Below API 29 the call waits 1200 ms; on API 29 and up it runs at once.
            // Returning true marks every info event handled.
            mp.setOnInfoListener((mp1, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setBackgroundColor(0x00000000);
                    if (29 > Build.VERSION.SDK_INT) {
                        videoView.postDelayed(VideoActivity.this::stopPlayback, 1200);
                    } else {
                        stopPlayback();
                    }
                }
                return true;
            });
        });
        videoView.setVideoURI(Uri.parse(null == videoBean ? videoUrl : videoBean.getPath()));
        // Returning true tells VideoView the error is handled, so it shows no error dialog and
        // skips the completion callback; the screen closes instead.
        videoView.setOnErrorListener((mp, what, extra) -> {
            onBackPressed();
            return true;
        });
    }

    @Override
    protected void initView() {
        videoView = (VideoView) viewFinder.getView(R.id.videoView);
        ViewCompat.setTransitionName(videoView, getString(R.string.shared_elements));
        viewFinder.setOnClickListener(R.id.iv_forward, this);
        viewFinder.setOnClickListener(R.id.iv_delete, this);
        viewFinder.getView(R.id.NavBar_LeftFirst).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.black);
    }

    /**
     * Each end callback dismisses the loading dialog that onStart opened, whether the share
     * succeeded, failed or was cancelled.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
            DialogHelper.getInstance().showLoadingDialog(VideoActivity.this);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast("分享成功");
            DialogHelper.getInstance().dismissDialog();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast("分享失败");
            DialogHelper.getInstance().dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast("取消分享");
            DialogHelper.getInstance().dismissDialog();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it can finish shares that return through another
        // app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_forward) {
            //分享逻辑
            UMVideo video = new UMVideo(null == videoBean ? videoUrl : videoBean.getPath());
            UMImage imageurl = new UMImage(this, R.drawable.logo);
            video.setThumb(imageurl);
            video.setTitle("This is video title");
            //视频的介绍
            video.setDescription("my description");
            // open() shows the share panel with the platforms given to setDisplayList; the outcome
            // comes back through shareListener.
            new ShareAction(this).withMedia(video)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ)
                    .setCallback(shareListener)
                    .open();
        } else if (v.getId() == R.id.iv_delete) {
            DialogHelper.getInstance().showConfirmMessage(this, getResources().getString(R.string.sure_del_video_tips), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), false, type -> {
                // Only the right (confirm) button deletes; any other button leaves the file in
                // place.
                if (type == DialogHelper.ButtonType.RIGHT) {
                    deleteVideo(videoBean.getPath());
                }
            });
        }
    }


    /**
     * On success the screen closes with RESULT_OK so the caller can reload its list; on failure it
     * stays open and shows a warning toast.
     */
    private void deleteVideo(String url) {
        if (FileUtils.deleteFile(url)) {
            ToastUtils.showToast(getString(R.string.delete_success));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.showToast(getString(R.string.delete_tips));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        videoView.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts or resumes playback on every resume, including the first one after initData set
        // the URI, and keeps the screen on while shown.
        videoView.start();

        videoView.setKeepScreenOn(true);

    }
}
