package com.welnetra.common.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Opens the phone's back camera for a preview surface (the phone-live push view) and hands each
 * preview frame to the given callback. The camera is opened on the first preview and held until
 * {@link #releaseCamera()}.
 */
@SuppressWarnings("deprecation")
public class CameraController {

    private static final String TAG = "CameraController";

    private final Context context;
    private final Camera.PreviewCallback previewCallback;
    private Camera camera;

    public CameraController(Context context, Camera.PreviewCallback previewCallback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.previewCallback = previewCallback;
    }

    /** The open camera, or null before the preview started or after release. */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens the back camera (the first one when there is no back camera) and shows its preview on
     * surface. Does nothing when no camera can be opened.
     */
    public void startPreview(SurfaceTexture surface) {
        try {
            if (camera == null) {
                camera = Camera.open(backCameraId());
            }
            if (camera == null) {
                return;
            }
            camera.setPreviewTexture(surface);
            camera.setPreviewCallback(previewCallback);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(parameters);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera preview failed", e);
            releaseCamera();
        }
    }

    /**
     * Turns the torch on or off, where the camera has one.
     */
    public void setFlashLight(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "flash light failed", e);
        }
    }

    /** Stops the preview and frees the camera for other apps. */
    public void releaseCamera() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop preview failed", e);
        }
        camera.release();
        camera = null;
    }

    private static int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }
}
