/*
 * Screen for entering a new member. Tapping a row opens AddMemberInformationActivity with request
 * code 1000, 1001 or 1002, and the text returned under the "infomation" extra fills the nickname,
 * phone or password view. The avatar row opens a bottom sheet. Choosing the gallery or the camera
 * leads to a crop request, and the cropped bitmap from result 2051 is shown in avatarView before
 * uploadAvatar runs. A successful upload triggers a media scan of the local file and then
 * saveProfile. The fingerprint and door-card rows open InformationCollectionActivity with
 * collection 1 or 2 and expect no result.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 *  添加新成员
 */

public class AddNewMemberActivity extends BaseActivity {
    /**
     * Passed as the request tag to ApiClient.updateUserInfo in saveProfile.
     */
    private static final String TAG = AddNewMemberActivity.class.getName();
    /**
     * Created anew on each showPictureDialog call; the gallery, camera and cancel branches of
     * onClick dismiss it, so they expect the sheet to have been opened first.
     */
    private Dialog pictureDialog;

    private ImageView avatarView;
    private TextView nicknameView, phoneView, passwordView;

    private String avatarPath;
    private String avatarFileName;
    private File tempFile;

    private Uri cameraUri;
    /**
     * Request code used for the camera permission request in onClick.
     */
    private int permissionRequestCode = 1;

    /**
     * Colors the text from redHintStart to its end in red. For "昵称*" (length 3) a start of 2
     * colors only the asterisk, and for "手机号*" (length 4) a start of 3 does the same. redHintStart
     * must lie within the text, or setSpan throws.
     */
    private SpannableString buildRedHintSpan(String text, int redHintStart) {
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4848")), redHintStart, spanText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    private void uploadAvatar() {
        // With no local avatarPath there is nothing to upload, so neither the media scan nor
        // saveProfile runs.
        if (TextUtils.isEmpty(avatarPath)) {
            return;
        }
        // The remote key is "User/headers/" followed by avatarFileName, and avatarPath is the
        // local file sent. Only SUCCESS and FAIL are handled; any other result code leaves the
        // callback silent.
        QCloudController.getInstance().upload("User/headers/" + avatarFileName, avatarPath, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                // 刷新相册
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(new File(avatarPath)));
                sendBroadcast(scanIntent);
                // The result message is passed on as the header value that saveProfile sends to
                // the server.
                saveProfile(result.getMessage());
            } else if(result == ApiResult.ResultCode.FAIL){
                ToastUtils.show(getResources().getString(R.string.screen_fail));
            }
        });
    }

    /**
     * 初始化导航栏
     */
    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name),getString(R.string.add_new_member));
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onNavBarClick(CommonNavBar.NavBarPosition position) {
                // The left back button closes the screen; the right Save text goes to
                // onRightNavClick.
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    finish();
                } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                    onRightNavClick();
                }
            }
        });
    }

    private void onRightNavClick() {
    }

    private void setDefaultAvatar() {
        ImageLoader.loadImage(avatarView, R.drawable.logo);
    }

    /**
     * 弹出选择图片来源的底部对话框
     */
    private void showPictureDialog() {
        // The window below is pinned to the bottom edge with a 20-pixel vertical offset.
        pictureDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        pictureDialog.setContentView(dialogView);
        Window window = pictureDialog.getWindow();
        // Without a window the sheet is never shown, but pictureDialog still holds the new dialog,
        // so later dismiss calls have an object to act on.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = 20;
        window.setAttributes(attributes);
        pictureDialog.show();
    }

    private void saveProfile(String headerUrl) {
        // Only the header is updated; the two other user fields are passed as null. The response
        // callback shows the server message and stores the local avatarPath, not the uploaded
        // header, under the "profile" preference key.
        ApiClient.getInstance().updateUserInfo(TAG, headerUrl, null, null, entity -> ApiClient.getInstance().handleResponse(entity, result -> {
            showToast(result.getMessage());
            ProjectContext.preferences.putString("profile", avatarPath);
        }));
    }

    @Override
    protected void initData() {
        // Shows the bundled logo until a cropped image replaces it in onActivityResult.
        setDefaultAvatar();
    }

    @Override
    protected void initViews() {
        initNavBar();

        avatarView = (ImageView) viewFinder.getView(R.id.iv_photo);
        nicknameView = (TextView) viewFinder.getView(R.id.tv_nickname);
        phoneView = (TextView) viewFinder.getView(R.id.tv_phone);
        passwordView = (TextView) viewFinder.getView(R.id.tv_pwd);

        // 昵称添加红色*
        SpannableString nickname = buildRedHintSpan("昵称*", 2);
        TextView nickTextView = (TextView) viewFinder.getView(R.id.tv_nick);
        nickTextView.setText(nickname);

        // 手机号添加红色*
        SpannableString phone = buildRedHintSpan("手机号*",3);
        TextView phoneTextView = (TextView) viewFinder.getView(R.id.tv_mobile);
        phoneTextView.setText(phone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_new_member;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        // ADJUST_PAN shifts the window up so the focused field stays above the keyboard, instead
        // of resizing the layout.
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000: {
                    // The three information screens return their text under the same "infomation"
                    // key; empty text keeps the current value.
                    String nick = data.getStringExtra("infomation");
                    if (nick != null && !TextUtils.isEmpty(nick))
                        nicknameView.setText(nick);
                    break;
                }
                case 1001: {
                    String phone = data.getStringExtra("infomation");
                    if (phone != null && !TextUtils.isEmpty(phone))
                        phoneView.setText(phone);
                    break;
                }
                case 1002: {
                    String passWord = data.getStringExtra("infomation");
                    if (passWord != null && !TextUtils.isEmpty(passWord))
                        passwordView.setText(passWord);
                    break;
                }
                // Camera result: the shot at imageUri is cropped into imageFile, both set by
                // initAvatarPath.
                case 2049:
                    if (Activity.RESULT_OK == resultCode)
                        cropImage(imageUri, Uri.fromFile(imageFile));
                    break;
                // Gallery result: the picked image is cropped into imageFile.
                case 2050:
                    if (data != null) {
                        Uri photoUri = data.getData();
                        if (photoUri != null)
                            cropImage(photoUri, Uri.fromFile(imageFile));
                    }
                    break;
                // Result of cropImage. Because it asks for return-data, the cropped 200 by 200
                // bitmap arrives as the "data" parcelable in the extras rather than being read
                // from the output file.
                case 2051:
                    if (data != null && data.getExtras() != null) {
                        Bitmap bitmap = data.getExtras().getParcelable("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect; these bytes
                        // only feed ImageLoader for display.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] array = baos.toByteArray();
                        ImageLoader.loadImage(avatarView, array);
                        // The upload sends the file at avatarPath, not these in-memory bytes.
                        uploadAvatar();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // camera_setting opens the source sheet; choosePhoto, takePhoto and btn_cancel are the
        // sheet's own buttons.
        if (id == R.id.camera_setting) {
            showPictureDialog();
        } else if (id == R.id.choosePhoto) {
            // Must run before the picker starts, since case 2050 crops into the file it prepares.
            initAvatarPath();
            pickImageFromGallery();
            pictureDialog.dismiss();
        } else if (id == R.id.takePhoto) {
            // 版本是否不低于23
            if (Build.VERSION.SDK_INT > 22) {
                if (!hasCameraPermission()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
                } else {
                    initAvatarPath();
                    captureImage(imageUri);
                    pictureDialog.dismiss();
                }
            }
        } else if (id == R.id.btn_cancel) {
            pictureDialog.dismiss();
        } else if (id == R.id.rl_fingerprint) {
            // Fingerprint uses collection 1 and the door card uses collection 2; both are started
            // without waiting for a result.
            Intent intent = new Intent(this, InformationCollectionActivity.class);
            intent.putExtra("collection", 1);
            startActivity(intent);
        } else if (id == R.id.rl_add_nickname) {
            // addNewUser values 1, 2 and 3 are paired with request codes 1000, 1001 and 1002,
            // which onActivityResult reads back into the nickname, phone and password views.
            Intent intent = new Intent(this, AddMemberInformationActivity.class);
            intent.putExtra("addNewUser", 1);
            startActivityForResult(intent, 1000);
        } else if (id == R.id.rl_add_phone) {
            Intent intent = new Intent(this, AddMemberInformationActivity.class);
            intent.putExtra("addNewUser", 2);
            startActivityForResult(intent, 1001);
        } else if (id == R.id.rl_password) {
            Intent intent = new Intent(this, AddMemberInformationActivity.class);
            intent.putExtra("addNewUser", 3);
            startActivityForResult(intent, 1002);
        } else if (id == R.id.rl_door_card) {
            Intent intent = new Intent(this, InformationCollectionActivity.class);
            intent.putExtra("collection", 2);
            startActivity(intent);
        }
    }

    /**
     * 对图片裁剪
     *
     * @param uri       原图的Uri
     * @param cutUriPath 裁剪后的Uri
     */
    public void cropImage(Uri uri, Uri cutUriPath) {
        // Asks for a square 1:1 crop scaled to 200 by 200, written to cutUriPath and also returned
        // inline. The result comes back through onActivityResult with request code 2051.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cutUriPath);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }
}
