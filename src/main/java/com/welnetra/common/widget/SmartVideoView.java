/*
 * Camera preview and video recorder built on the legacy Camera and MediaRecorder APIs. When
 * setCanPreview(true) is set before the surface appears, it opens the front or back camera, picks
 * a preview size, sets the ConstraintLayout ratio to match and previews onto this view's texture.
 * startRecording hands the unlocked camera to a MediaRecorder on a background thread and writes a
 * timestamped .mp4. stopRecording ends the recording and frees both recorder and camera. Recorder
 * setup, stopping and surface teardown all lock this view's monitor, so the background start
 * cannot interleave with a stop or surface destruction.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.api.CameraHelper;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SmartVideoView extends TextureView implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File outputFile;
    private String fileName;
    private Camera.Size previewSize;
    private boolean useFrontCamera;
    private boolean landscape;

    public SmartVideoView(Context context) {
        super(context);
        setupSurfaceListener(context);
    }

    public SmartVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSurfaceListener(context);
    }

    public SmartVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSurfaceListener(context);
    }

    private void setupSurfaceListener(Context context) {
        setSurfaceTextureListener(this);
    }

    /**
     * Returns the first camera whose facing equals facingType, for example CAMERA_FACING_FRONT, or
     * null when no camera matches.
     */
    private Camera openCamera(int facingType) {
        int cameraId;
        Camera c = null;
        // Find the total number of cameras available
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == facingType) {
                c = Camera.open(cameraId);
                break;
            }
        }
        return c;
    }

    /**
     * Needs the open camera and the previewSize chosen by startPreview. The camera is unlocked so
     * MediaRecorder can drive it; if prepare fails, releaseRecorder relocks it and the method
     * returns false.
     */
    private boolean prepareRecorder() {
        mediaRecorder = new MediaRecorder();
        camera.unlock();

        mediaRecorder.setCamera(camera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Keeps the high-quality profile's codecs and format but overrides the frame size with the
        // preview size. The rates are lowered to 15 fps, 200*1024 = 204800 bps video, and 16 kHz
        // audio at 60*1024 = 61440 bps.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        LogUtils.log("SmartVideoView", "quality: " + profile.quality);

        profile.videoFrameWidth = previewSize.width;
        profile.videoFrameHeight = previewSize.height;
        profile.videoFrameRate = 15;
        profile.videoBitRate = 200 * 1024;
        profile.audioSampleRate = 16000;
        profile.audioBitRate = 60 * 1024;

        // The hint is written into the file so players rotate the video: 270 degrees for the front
        // camera, 90 for the back.
        if (useFrontCamera) {
            mediaRecorder.setOrientationHint(270);
        } else {
            mediaRecorder.setOrientationHint(90);
        }

        LogUtils.log("SmartVideoView", "profile videoCodec: " + profile.videoCodec
                + " audioCodec: " + profile.audioCodec);
        mediaRecorder.setProfile(profile);

        // Uses a yyyyMMdd_HHmmss timestamp with Locale.US so the digits stay ASCII. Two recordings
        // started within the same second get the same name.
        fileName = "video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date()) + ".mp4";
        outputFile = new File(FileUtils.getFilePath(Environment.DIRECTORY_MOVIES)
                + File.separator + fileName);
        mediaRecorder.setOutputFile(outputFile.getPath());
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("SmartVideoView", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Log.d("SmartVideoView", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
        return true;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void startPreview() {
        camera = openCamera(useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) {
            Log.e("SmartVideoView", "No camera with the requested facing is available");
            return;
        }
        // Rotates the on-screen preview by 270 degrees in landscape and 90 degrees otherwise.
        int degree = landscape ? 270 : 90;
        camera.setDisplayOrientation(degree);

        Camera.Parameters parameters = this.camera.getParameters();
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        List<Camera.Size> videoList = parameters.getSupportedVideoSizes();
        // Uses the view's measured size, so it must run after layout, as it does when triggered
        // from onSurfaceTextureAvailable.
        previewSize = CameraHelper.chooseOptimalSize(videoList, previewSizeList, getMeasuredHeight(), getMeasuredWidth(), 640);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        LogUtils.log("SmartVideoView", "width: " + previewSize.width + "  height: " + previewSize.height);
        // The cast requires the parent to be a ConstraintLayout. The ratio is height:width, so a
        // 640x480 preview yields "480:640".
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        params.dimensionRatio = previewSize.height + ":" + previewSize.width;
        setLayoutParams(params);
        camera.setParameters(parameters);
        try {
            camera.setPreviewCallback(this);
            camera.setPreviewTexture(getSurfaceTexture());
            camera.startPreview();
        } catch (IOException e) {
            Log.e("SmartVideoView", "Surface texture is unavailable or unsuitable" + e.getMessage());
        }
    }

    public String getFileName() {
        return fileName;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Resets and frees the recorder and relocks the camera for this process; does nothing when no
     * recorder exists.
     */
    public void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * Returns at once and does the work on BackgroundThread, so fileName and outputFile are set
     * only later. It does nothing if no camera is open.
     */
    public void startRecording() {
        BackgroundThread.postTask(() -> {
            synchronized (SmartVideoView.this) {
                if (camera == null) {
                    return;
                }
                if (prepareRecorder()) {
                    mediaRecorder.start();
                } else {
                    releaseRecorder();
                }
            }
        });
    }

    public synchronized void stopRecording() {
        if (mediaRecorder != null) {
            try {
                // stop() throws a RuntimeException when no valid data was captured, such as right
                // after start; the empty file is deleted in that case.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.d("SmartVideoView", "RuntimeException: stop() is called immediately after start()");
                outputFile.delete();
            }
        }

        releaseRecorder();
        if (camera != null) {
            camera.lock();
        }
        // Preview is stopped and the camera released, so startPreview must run again before
        // another recording.
        releaseCamera();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The preview starts on its own only if setCanPreview(true) was called before the texture
        // became available.
        if (canPreview) {
            startPreview();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseRecorder();
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    /**
     * Gate read by onSurfaceTextureAvailable; false by default, so nothing opens the camera until
     * it is set.
     */
    private boolean canPreview = false;

    public void setCanPreview(boolean canPreview) {
        this.canPreview = canPreview;
    }
}
