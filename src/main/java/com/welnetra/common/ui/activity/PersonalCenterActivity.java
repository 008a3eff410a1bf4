/*
 * Shows the user's profile and opens the screens for login password, nickname, bound phone and
 * gesture password. Nickname, phone and gesture state are refreshed from stored values in
 * onResume, and the avatar comes from the stored "profile" value. A new avatar passes through
 * several activity results in turn: a camera or gallery result, then cropImage, then the 2051
 * result. That last step decodes the cropped file, shows it and calls uploadAvatar, which on
 * success passes the returned URL to updateProfile.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PersonalCenterActivity extends BaseActivity{
    public static final String TAG=PersonalCenterActivity.class.getName();
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private int cameraRequestCode=1;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView phoneView;
    private TextView gestureView;

    /**
     * Read from "gesture_flg" in onResume. It decides whether a gesture tap verifies the existing
     * pattern or sets a new one.
     */
    private boolean isGestureEnabled;

    private void uploadAvatar(){
        // There is nothing to upload until initAvatarPath has prepared a crop path.
        if (TextUtils.isEmpty(cropImagePath))return;

        // The object key is the crop file name under "User/headers/". On success, the result
        // message carries the URL that is handed to updateProfile.
        QCloudController.getInstance().upload("User/headers/" + cropFileName, cropImagePath,result-> {
            if(result==ApiResult.ResultCode.SUCCESS){
                // Asks the media scanner to index the cropped file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cropImagePath))));
                updateProfile(result.getMessage());
            } else if (result==ApiResult.ResultCode.FAIL) {
                ToastUtils.show(getResources().getString(R.string.screen_fail));
            }
        });
    }

    private void initNavBar(){
        CommonNavBar commonNavBar=((CommonNavBar)viewFinder.getView(R.id.CommonNavBar));
        commonNavBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,0,getString(R.string.personal_center));
        commonNavBar.setOnNavBarClick(rightType->{
            if(rightType== CommonNavBar.NavBarPosition.LEFT_FIRST){
                // The caller gets RESULT_OK on back so that it can refresh.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void loadAvatar(){
        ImageLoader.loadImage(avatarView,ProjectContext.frameManager.getString("profile"));
    }

    private void updateProfile(String url){
        ApiClient.getInstance().updateUserInfo(TAG,url,null,null,entity->{
            ApiClient.getInstance().deliverResult(entity,resultCode->{
                showToast(resultCode.getMessage());
                // Stores the local crop path as "profile" once the server answers, whatever the
                // result code, so that loadAvatar later shows the local file.
                ProjectContext.frameManager.putString("profile",cropImagePath);
            });
        });
    }

    @Override
    protected void initData() {
        loadAvatar();
    }

    @Override
    protected void initView() {
        initNavBar();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        avatarView=((ImageView)viewFinder.getView(R.id.iv_photo));
        nicknameView=((TextView)viewFinder.getView(R.id.tv_nickname));
        phoneView=((TextView)viewFinder.getView(R.id.tv_phone));
        gestureView=((TextView)viewFinder.getView(R.id.tv_gesture));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera result: when it is OK, the image at imageUri is cropped into imageFile.
            case 2049:
                if (RESULT_OK == resultCode) {
                    cropImage(imageUri, Uri.fromFile(imageFile));
                }
                break;
            // Gallery result: the picked Uri is cropped. A cancelled pick returns no data, and
            // then nothing happens.
            case 2050:
                if (null != data) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(imageFile));
                    }
                }
                break;
            case 2051://裁剪结果
                // The cropped file is decoded and re-encoded as PNG only to display it; the upload
                // reads the file itself.
                Bitmap bitmap = BitmapFactory.decodeFile(cropImagePath);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    ImageLoader.loadImage(avatarView,bytes);

                    uploadAvatar();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        if (AndroidUtils.isFastClick()) return;

        int i = v.getId();
        if (i == R.id.rl_change_login_password) {
            viewFinder.openActivity(this, ChangePwdActivity.class, false);

        } else if (i == R.id.rl_modify_nickname) {
            viewFinder.openActivity(this, ModifyNicknameActivity.class, false);

        } else if (i == R.id.rl_modify_binding_phone) {
            Intent intent=new Intent(this,ModifyBindingPhoneFirstActivity.class);
            // Passes the currently stored mobile number to the first step of changing it.
            intent.putExtra("mobile",ProjectContext.frameManager.getString("mobile"));
            startActivity(intent);
        } else if (i == R.id.rl_gesture_password) {
            if (isGestureEnabled) {
                viewFinder.openActivity(this, PatternCheckingActivity.class, false);
            } else {
                viewFinder.openActivity(this, GesturePasswordActivity.class, false);
            }

        } else if (i == R.id.camera_setting) {
            showPhotoDialog();

        } else if (i == R.id.tv_logout) {
            AccountManager.getInstance().showLogoutDialog(this, Boolean.FALSE);

        } else if (i == R.id.choosePhoto) {
            initAvatarPath();
            pickImageFromGallery();
            photoDialog.dismiss();

        } else if (i == R.id.takePhoto) {
            // From API 23 the camera permission is requested at run time. If it is not yet
            // granted, the capture waits for onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasCameraPermission()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                }
            }
            // The capture starts here only when the permission is already held, so one tap never
            // both requests the permission and starts a capture.
            if (hasCameraPermission()) {
                initAvatarPath();
                captureImage(imageUri);
            }

            photoDialog.dismiss();

        } else if (i == R.id.btn_cancel) {
            photoDialog.dismiss();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadAvatar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            // If granted, the avatar path is prepared and the capture starts; if refused, a toast
            // is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initAvatarPath();
                captureImage(imageUri);
            } else {
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        nicknameView.setText(ProjectContext.frameManager.getString("nickname"));
        phoneView.setText(ProjectContext.frameManager.getString("mobile"));

        // Read again on every resume, so returning from the gesture screens updates the label.
        isGestureEnabled=DeviceNotifier.getInstance(this).getBoolean("gesture_flg");
        if(isGestureEnabled){
            gestureView.setText("修改");
        }else{
            gestureView.setText("暂无");
        }
    }

    public void cropImage(Uri uri, Uri outputUri) {
        // Uses the system crop action to ask for a square 200 by 200 image written to outputUri;
        // the answer arrives with request code 2051.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }
}
