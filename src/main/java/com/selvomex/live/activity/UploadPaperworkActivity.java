/*
 * Collects three photos, one per tile (front_photo_, back_photo_ and hold_photo_ prefixes),
 * uploads each to cloud storage, and submits their URLs with the name, ID number and phone from
 * the launch intent. A tile tap stores its prefix in photoPrefix and opens the photo dialog.
 * Choosing camera or gallery then builds timestamped file names from that prefix, and
 * onActivityResult compresses or crops the image before uploadIdCardPhoto sends it. Submission is
 * allowed only once all three URLs are set, and success opens the home or live broadcast screen
 * depending on IS_HOME.
 */
package com.selvomex.live.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.AvatarImageUtils;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadPaperworkActivity extends BaseActivity {

    private CommonNavBar navBar;
    private LinearLayout frontLayout;
    private ImageView frontPhoto;
    private ImageView backPhoto;
    private ImageView selfiePhoto;
    private int permissionRequestCode = 1;
    /**
     * Directory for local photo files; it stays empty until initPhotoPath sets it.
     */
    private String paperworkPhotoDir = "";
    private String photoPath;
    private Uri photoUri;
    private File photoFile;
    /**
     * Set by each tile tap. It decides both the file name and which slot an upload fills.
     */
    private String photoPrefix;
    /**
     * Remote object name, also used as the last segment of photoPath. It is not the local path
     * parameter of uploadIdCardPhoto.
     */
    private String fileName;
    private String frontPhotoUrl;
    private String backPhotoUrl;
    private String handPhotoUrl;
    private String realName;
    private String identityCard;
    private String phone;
    private Boolean isHome;

    private void uploadIdCardPhoto(String fileName) {
        // Callers pass a local file path; an empty one stops with a toast before any upload.
        if (TextUtils.isEmpty(fileName)) {
            ToastUtils.show("图片路径不能为空");
            return;
        }
        final String uploadPrefix = photoPrefix;
        // The key is built from the field fileName, for example
        // "User/IDCard/front_photo_<timestamp>.jpg", not from the local path parameter that
        // shadows it.
        QCloudController.getInstance().upload("User/IDCard/" + UploadPaperworkActivity.this.fileName, fileName, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                // The result is applied on the UI thread. photoPrefix is captured when the upload
                // starts, so the slot filled is the one tapped for this upload. The URL is read
                // now: the shared result code carries the next answer's message later.
                String url = result.getMessage();
                runOnUiThread(() -> {
                    if ("front_photo_".equals(uploadPrefix)) {
                        frontPhotoUrl = url;
                        viewFinder.setVisible(R.id.ll_photo_front, false);
                        viewFinder.setVisible(R.id.iv_photo_front, true);
                        ImageLoader.loadImageUrl(frontPhoto, frontPhotoUrl);
                    } else if ("back_photo_".equals(uploadPrefix)) {
                        backPhotoUrl = url;
                        viewFinder.setVisible(R.id.ll_Reverse_photo, false);
                        viewFinder.setVisible(R.id.iv_reverse_photo, true);
                        ImageLoader.loadImageUrl(backPhoto, backPhotoUrl);
                    } else if ("hold_photo_".equals(uploadPrefix)) {
                        handPhotoUrl = url;
                        viewFinder.setVisible(R.id.ll_selfie_photo, false);
                        viewFinder.setVisible(R.id.iv_selfie_photo, true);
                        ImageLoader.loadImageUrl(selfiePhoto, handPhotoUrl);
                    }
                });
            } else if (result == ApiResult.ResultCode.FAIL) {
                // Result codes other than SUCCESS and FAIL are ignored.
                ToastUtils.show(getResources().getString(R.string.screen_fail));
            }
        });
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.upload_document));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    private void submitPaperwork(String phone, String realName, String IdCard, String frontPhotoUrl, String backPhotoUrl, String handPhotoUrl) {
        DialogHelper.getInstance().showLoadingDialog(this);
        // The loading dialog is dismissed on every answer before the result is examined.
        ApiClient.getInstance().submitIdVerification("UploadPaperworkActivity",phone,realName, IdCard, frontPhotoUrl, backPhotoUrl, handPhotoUrl, data -> ApiClient.getInstance().deliverResult(data, result -> {
            DialogHelper.getInstance().dismissDialog();
            if (result == ApiResult.ResultCode.SUCCESS) {
                // isHome is unboxed here; initData sets it from IS_HOME, with false as the
                // default.
                if(isHome){
                    startActivity(new Intent(UploadPaperworkActivity.this, HomepageActivity.class));
                }else{
                    startActivity(new Intent(UploadPaperworkActivity.this, LiveBroadcastActivity.class));
                }
                showToast("提交成功,正在审核中");
                // Finishing after starting the next screen removes this one from the back stack.
                finish();
            } else {
                showToast(result.getMessage());
            }
        }));
    }

    @Override
    protected void initData() {
        realName = getIntent().getStringExtra("REAL_NAME");
        identityCard = getIntent().getStringExtra("IDENTITY_CARD");
        phone = getIntent().getStringExtra("PHONE");
        isHome = getIntent().getBooleanExtra("IS_HOME",false);
    }

    @Override
    protected void initView() {
        initNavBar();
        frontLayout = (LinearLayout) viewFinder.getView(R.id.ll_photo_front);
        frontPhoto = (ImageView) viewFinder.getView(R.id.iv_photo_front);
        backPhoto = (ImageView) viewFinder.getView(R.id.iv_reverse_photo);
        selfiePhoto = (ImageView) viewFinder.getView(R.id.iv_selfie_photo);
        viewFinder.setOnClickListener(R.id.ll_photo_front, this);
        viewFinder.setOnClickListener(R.id.ll_Reverse_photo, this);
        viewFinder.setOnClickListener(R.id.ll_selfie_photo, this);
        viewFinder.setOnClickListener(R.id.iv_photo_front, this);
        viewFinder.setOnClickListener(R.id.iv_reverse_photo, this);
        viewFinder.setOnClickListener(R.id.iv_selfie_photo, this);
        // The submit button reuses the start_live id from the layout.
        viewFinder.setOnClickListener(R.id.start_live, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_upload_paperwork;
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void prepareImageFiles() {
        // A name is the prefix, then a 14-digit local time down to the second, then ".jpg". Two
        // picks with the same prefix in the same second therefore reuse one name.
        String format1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        String photoPrefix_name = photoPrefix + format1 + ".jpg";
        fileName = photoPrefix + format1 + ".jpg";
        // photoUri is passed to captureImage and photoFile's URI is the crop output, so both
        // results end up at photoPath.
        photoPath = paperworkPhotoDir + "/" + fileName;
        photoFile = new File(photoPath);
        photoUri = Uri.fromFile(new File(paperworkPhotoDir, photoPrefix_name));
    }

    public void initPhotoPath() {
        // The directory is looked up before any names are built, so prepareImageFiles sees it set
        // when reached through here.
        paperworkPhotoDir = FileUtils.getFilePath("avatar");
        prepareImageFiles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2049:
                // The file at photoPath is compressed first, and the path returned by
                // compressAvatar is what gets uploaded; this runs only on RESULT_OK.
                if (Activity.RESULT_OK == resultCode) {
                    uploadIdCardPhoto(AvatarImageUtils.compressAvatar(this,photoPath));
                }
                break;
            case 2050:
                // The intent carries a content URI, which is cropped to 3:2 into photoFile; the
                // crop then comes back as 2051.
                if (data != null) {
                    Uri originalUri = data.getData();
                    if (originalUri != null)
                        cropPhoto(originalUri, Uri.fromFile(photoFile));
                }
                break;
            case 2051:
                // This uploads photoPath directly, where cropPhoto wrote its output.
                uploadIdCardPhoto(photoPath);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tile, whether the placeholder layout or its preview image, sets the prefix before
        // the dialog opens, so the next pick fills that slot.
        if (id == R.id.ll_photo_front || id == R.id.iv_photo_front) {//身份证正面
            photoPrefix = "front_photo_";
            showPhotoDialog();
        } else if (id == R.id.ll_Reverse_photo || id == R.id.iv_reverse_photo) {//身份证反面
            photoPrefix = "back_photo_";
            showPhotoDialog();
        } else if (id == R.id.ll_selfie_photo || id == R.id.iv_selfie_photo) {//手执身份证自拍照
            photoPrefix = "hold_photo_";
            showPhotoDialog();
        } else if (id == R.id.choosePhoto) {
            initPhotoPath();
            pickImageFromGallery();
            // The dialog is dismissed only if it exists and is showing.
            if(photoDialog!=null&&photoDialog.isShowing()){
                photoDialog.dismiss();
            }
        } else if (id == R.id.takePhoto) {
            // requestPermissions returns before the user answers, so without permission the
            // capture below is skipped and needs another tap once granted.
            if (Build.VERSION.SDK_INT > 22) {
                if (!hasCameraPermission())
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }
            if (hasCameraPermission()) {
                initPhotoPath();
                captureImage(photoUri);
            }
            if(photoDialog!=null&&photoDialog.isShowing()){
                photoDialog.dismiss();
            }
        } else if (id == R.id.btn_cancel) {
            if(photoDialog!=null&&photoDialog.isShowing()){
                photoDialog.dismiss();
            }
        } else if (id == R.id.start_live) {//提交资料
            // The checks run front, back, then the third photo, toasting only the first missing
            // URL; the name, ID and phone from the intent are not checked here.
            if(TextUtils.isEmpty(frontPhotoUrl)){
                showToast(getString(R.string.front_idCard_tips));
            }else if(TextUtils.isEmpty(backPhotoUrl)){
                showToast(getString(R.string.back_idCard_tips));
            }else if(TextUtils.isEmpty(handPhotoUrl)){
                showToast(getString(R.string.hold_idCard_tips));
            }else{
                submitPaperwork(phone,realName, identityCard, frontPhotoUrl, backPhotoUrl, handPhotoUrl);
            }
        }
    }

    /**
     * Crops to a 3:2 ratio at 300×200 JPEG, writes the result to imageFile instead of returning it
     * as data, and comes back under request code 2051.
     */
    public void cropPhoto(Uri originalUri, Uri imageFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("output", imageFile);
        startActivityForResult(intent, 2051);
    }
}
