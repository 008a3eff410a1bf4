/*
 * Adds a whitelist user with a nickname and a cropped photo. Tapping the photo area opens a bottom
 * sheet to take or pick a picture. Either source goes through the system crop action, which writes
 * to the inherited imageFile. The crop result is then read from cropImagePath, shown, and
 * uploaded, and the URL returned by the upload is kept in photoUrl. Saving publishes the trimmed
 * nickname and photoUrl for the device through publishVideo and closes with RESULT_OK on success.
 */
package com.welnetra.common.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AddWhiteUserActivity extends BaseActivity {

    private CommonNavBar navBar;
    private Uri photoUri;
    private File photoFile;
    private Dialog pickerDialog;
    private String userId;
    private String photoPath;
    /** The uploaded photo's URL, sent on save. */
    private String photoUrl;
    private ImageView photoView;
    /**
     * Request code used for the runtime camera permission request.
     */
    private int cameraRequestCode = 1;

    /**
     * 上传头像
     */
    private void uploadPhoto() {
        // Nothing is uploaded while no crop path is set.
        if (TextUtils.isEmpty(cropImagePath)) return;
        // The object key is "User/headers/" followed by the crop file name.
        String photoName = "User/headers/" + cropFileName;
        QCloudController.getInstance().upload(photoName, cropImagePath, (resultCode) -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                // On success the result message holds the uploaded photo's URL, which is stored on
                // the UI thread. Until then photoUrl keeps its earlier value, which is null before
                // any upload has succeeded.
                String uploadedUrl = resultCode.getMessage();
                 runOnUiThread(() -> photoUrl = uploadedUrl);
            } else if (resultCode == ApiResult.ResultCode.FAIL) {
                // On failure a toast is shown and photoUrl is left unchanged.
                ToastUtils.show(getResources().getString(R.string.screen_fail));
            }
        });
    }

    private void showPickerDialog() {
        // Bottom sheet whose choosePhoto, takePhoto and btn_cancel buttons are handled in onClick.
        pickerDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        pickerDialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The sheet is the screen width minus 16dp and sits 8dp above the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(this, 16f);
        layoutParams.bottomMargin = DensityUtils.dip2px(this, 8f);
        view.setLayoutParams(layoutParams);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.getWindow().setGravity(Gravity.BOTTOM);
        pickerDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        pickerDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_white_user;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Device bean from the intent_bean extra. It supplies the camera id and the device type
        // when saving.
        CameraBean mCameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name),getString(R.string.plan_add));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Going back also reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                // Saved into the list WhiteUserActivity loads (same list type rule): nickname as title, photo as play_url.
                DeviceType type = mCameraBean.getDeviceType();
                registerMediaListener();
                // The list type is 2 for I9MAX and I10M series devices, 1 for OD and 0 for any
                // other type. The nickname is the edit text with surrounding spaces trimmed.
                ApiClient.getInstance().publishVideo(AddWhiteUserActivity.class.getName(), mCameraBean.getCameraId(), null, null,
                        ((EntryView) viewFinder.getView(R.id.ev_nick_name)).getEditText().trim(), null, null, photoUrl,
                        DeviceType.isI9MAX(type) || DeviceType.isI10MSeries(type) ? 2 : DeviceType.OD == type ? 1 : 0, 0, null, null, null,
                        entity -> ApiClient.getInstance().deliverResult(entity, result -> {
                            stopPlayback();
                            // Success closes with RESULT_OK. Any other result shows its message
                            // and keeps the form open.
                            if (result == ApiResult.ResultCode.SUCCESS) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToast(result.getMessage());
                            }
                        }));
            }
        });
        viewFinder.setOnClickListener(R.id.camera_setting, this);
        photoView = (ImageView) viewFinder.getView(R.id.iv_photo);
    }

    public void cropImage(Uri output, Uri uri) {
        // Asks a system crop activity for a 1:1 image of 200 by 200 pixels, written to uri. Its
        // result returns as request 2051.
        Intent strCrop = new Intent("com.android.camera.action.CROP");
        strCrop.setDataAndType(output, "image/*");
         strCrop.putExtra("crop", true);
        strCrop.putExtra("aspectX", 1);
        strCrop.putExtra("aspectY", 1);
        strCrop.putExtra("outputX", 200);
        strCrop.putExtra("outputY", 200);
        strCrop.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        strCrop.putExtra("return-data", true);
          startActivityForResult(strCrop, 2051);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returns a nickname, requests 2049 and 2050 start cropping, and request 2051 is
        // the crop result.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String nickName = data.getStringExtra("intent_string");
                    ((EntryView) viewFinder.getView(R.id.ev_nick_name)).setRightText(nickName);
                }
                break;
            case 2049:
                // Request 2049 crops the image at the inherited imageUri, and only when the result
                // is RESULT_OK.
                if (RESULT_OK == resultCode) {
                    cropImage(imageUri, Uri.fromFile(imageFile));
                }
                break;
            case 2050:
                // Request 2050 crops the Uri carried in the result data. If there is no data or no
                // Uri, nothing happens.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(imageFile));
                    }
                }
                break;
            case 2051:
                // The cropped image is read from cropImagePath, not from the result intent. If
                // decoding fails, nothing is shown or uploaded.
                Bitmap bitmap = BitmapFactory.decodeFile(cropImagePath);
                 if(null != bitmap){
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as PNG at quality 100 so ImageLoader gets bytes.
                    // The upload then sends the file at cropImagePath, not these bytes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bytes = bos.toByteArray();
                     ImageLoader.loadImage(photoView,bytes);
                     uploadPhoto();
                 }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int componentId = v.getId();

        if (R.id.camera_setting == componentId) {
            showPickerDialog();
        } else if (componentId == R.id.choosePhoto) {
            // initAvatarPath prepares the image paths before the picker or the camera writes to
            // them.
            initAvatarPath();
            pickImageFromGallery();
            pickerDialog.dismiss();
        } else if (componentId == R.id.takePhoto) {
            // Above API 22, the camera permission is requested when it is not held. The request
            // does not wait for an answer, so on that tap hasCameraPermission is still false and
            // nothing is captured. The user must tap again after granting.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {  // 6.0以上
                if (!hasCameraPermission()) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, cameraRequestCode);
                }
            }
            if (hasCameraPermission()) {
                initAvatarPath();
                captureImage(imageUri);
            }
            // The sheet closes whether or not a capture started.
            pickerDialog.dismiss();
        } else if (componentId == R.id.btn_cancel) {
            pickerDialog.dismiss();
        }
    }
}
