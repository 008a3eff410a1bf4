/*
 * Shows a live camera preview in an AutoFitTextureView by handing the view's SurfaceTexture to a
 * CameraController. Each constructor creates the controller and registers the view as its own
 * SurfaceTextureListener. Preview starts when the texture becomes available, and the camera is
 * released when the texture is destroyed.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;

import com.galsania.avlib.widget.AutoFitTextureView;
import com.welnetra.common.util.CameraController;

public class VideoPushView extends AutoFitTextureView implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    private CameraController cameraController;
    public VideoPushView(Context context) {
        super(context);
        initCameraController(context);
    }

    public void initCameraController(Context context){
        //获取当前的分辨率
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Created in every constructor with this view, so getCamera and the texture callbacks can
        // rely on the controller existing.
        cameraController = new CameraController(context,this);
        this.setSurfaceTextureListener(this);
    }
    public Camera getCamera(){
        return cameraController.getCamera();
    }

    public VideoPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCameraController(context);
    }

    public VideoPushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCameraController(context);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Preview can only start here, once a texture exists to draw into.
        cameraController.startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        cameraController.releaseCamera();
        // Returning true lets the framework release the SurfaceTexture after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setFlashLight(boolean flag){
        if (cameraController != null){
            cameraController.setFlashLight(flag);
        }
    }
}
