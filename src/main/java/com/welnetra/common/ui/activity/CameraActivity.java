/*
 * Records a short video with a long press on the circular button, then lets the user keep or
 * discard it. Releasing the press stops recording and enters review mode, tracked by the recording
 * flag, where the back button discards the clip and returns to preview and the camera button
 * uploads it. Outside review mode those buttons leave the screen and switch between front and rear
 * cameras. After a successful upload the returned URL goes back to the caller as the intent_string
 * result.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CircleProgressView;
import com.welnetra.common.widget.SmartVideoView;

public class CameraActivity extends BaseActivity implements CircleProgressView.OnProgressLongClickListener {

    private SmartVideoView videoView;
    private CircleProgressView progressView;
    private boolean recording;
    private String uploadedUrl;

    /**
     * Uploads under Device/videos/ plus the file name; the result is handled on the UI thread,
     * where playback is stopped whatever the outcome.
     */
    private void uploadVideo(String fileName, String filePath)
    {
        registerMediaListener();
        QCloudController.getInstance().upload("Device/videos/" + fileName,filePath,
                result -> { String url = result.getMessage(); runOnUiThread(() ->
                        {
                            stopPlayback();
                            if(result == ApiResult.SUCCESS) {
                                uploadedUrl = url;
                                if (!StringChecks.isEmptyOrNullString(uploadedUrl) && uploadedUrl.startsWith("https"))
                                    uploadedUrl = uploadedUrl.replace("https", "http");
                                Intent intent = new Intent();
                                intent.putExtra("intent_string", uploadedUrl);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            else if(result == ApiResult.FAIL)
                            {
                                // Results other than SUCCESS and FAIL only stop playback and keep
                                // the screen open.
                                LogUtils.debug("上传失败 ："+result);
                                ToastUtils.show(R.string.save_fail);
                            }
                        }); });
    }

    @Override
    public void onLongPressStart() {
        videoView.startRecording();
    }

    @Override
    protected void initData() {
        // Preview starts only with camera permission; otherwise onRequestPermissionsResult starts
        // it once request 1 is granted.
        if (checkPermissions(1, Manifest.permission.CAMERA)) {
            videoView.setCanPreview(true);
        }
    }

    @Override
    protected void initView() {
        DeviceBindChecker.getInstance().getDevice();
        videoView = (SmartVideoView) viewFinder.getView(R.id.video_view);
        progressView = (CircleProgressView) viewFinder.getView(R.id.circle_view);
        progressView.setOnLongClickListener(this);
        progressView.setOnClickListener(v -> onClick(v));
        viewFinder.setOnClickListener(R.id.iv_back, this);
        viewFinder.setOnClickListener(R.id.iv_camera, this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.black);
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_back == v.getId()) {
            // Discard: restores the record button and icons, restarts preview and leaves review
            // mode.
            if (recording) {
                viewFinder.setVisible(R.id.circle_view, true);
                viewFinder.setImageResource(R.id.iv_back, R.drawable.vid_btn_back_h);
                viewFinder.setImageResource(R.id.iv_camera, R.drawable.vid_btn_change_h);
                videoView.startPreview();
                recording = false;
            } else {
                finish();
            }
        } else if (R.id.iv_camera == v.getId()) {
            if (recording) {
                // Confirm: starts the upload; the screen stays open until it succeeds.
                uploadVideo(videoView.getFileName(), videoView.getOutputFile().getPath());
                recording = false;
            } else {
                videoView.setUseFrontCamera(!videoView.isUseFrontCamera());
                // The current camera is released before preview restarts so the other one can be
                // opened.
                videoView.releaseCamera();
                videoView.startPreview();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recorder and camera are released whenever the screen is paused.
        videoView.releaseRecorder();
        videoView.releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the checkPermissions call in initData.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            videoView.startPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLongPressFinish() {
        videoView.stopRecording();
        // Stopping enters review mode: the record circle is hidden and the back and camera icons
        // become delete and confirm.
        recording = true;
        viewFinder.setVisible(R.id.circle_view, false);
        viewFinder.setImageResource(R.id.iv_back, R.drawable.vid_btn_del_h);
        viewFinder.setImageResource(R.id.iv_camera, R.drawable.vid_btn_ok_n);
    }

    @Override
    public void onLongPressTooShort(int time) {

    }

}
