package com.galsania.avlib.capture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.galsania.avlib.utils.AvLog;

import java.io.IOException;
import java.util.List;

/**
 * Opens the phone camera (android.hardware.Camera) on a SurfaceTexture and delivers its NV21
 * preview frames to the given callback. Facing 0 is the back camera, 1 the front camera.
 */
@SuppressWarnings("deprecation")
public class CameraController {

    /** Preview size asked for; the closest supported size is used. */
    private static final int PREFERRED_WIDTH = 1280;
    private static final int PREFERRED_HEIGHT = 720;

    private final Context context;
    private final Camera.PreviewCallback previewCallback;
    private Camera camera;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean flashOn;

    public CameraController(Context context, Camera.PreviewCallback previewCallback) {
        this.context = context;
        this.previewCallback = previewCallback;
    }

    /**
     * Opens the camera of the current facing and starts the preview; a camera already open is
     * kept. A null texture (surface not yet available) does nothing.
     */
    public synchronized void openCamera(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null || camera != null) {
            return;
        }
        int cameraId = findCamera(cameraFacing);
        if (cameraId < 0) {
            AvLog.e("CameraController: no camera with facing " + cameraFacing);
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            if (flashOn) {
                applyFlash(true);
            }
        } catch (IOException | RuntimeException e) {
            AvLog.logException(e);
            closeCamera();
        }
    }

    public synchronized void closeCamera() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (RuntimeException e) {
            AvLog.logException(e);
        }
        camera.release();
        camera = null;
    }

    /**
     * Takes effect at the next openCamera.
     */
    public void setCameraFacing(int facing) {
        this.cameraFacing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public boolean isFrontCamera() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Closes the camera, turns to the other facing and opens it on the texture.
     */
    public void switchCamera(SurfaceTexture surfaceTexture) {
        closeCamera();
        setCameraFacing(isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        openCamera(surfaceTexture);
    }

    /**
     * Torch on or off; remembered for the next open when no camera is open or it has no flash.
     */
    public synchronized void setFlashLight(boolean on) {
        flashOn = on;
        if (camera != null) {
            applyFlash(on);
        }
    }

    public Context getContext() {
        return context;
    }

    private void applyFlash(boolean on) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            AvLog.logException(e);
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = sizes.get(0);
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - (long) PREFERRED_WIDTH * PREFERRED_HEIGHT);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
