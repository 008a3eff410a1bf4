/*
 * Runs an identity check that collects an ID number, a name and a phone verified by SMS code, plus
 * three ID photos: front, back and held. Tapping a photo slot sets photoType and opens a bottom
 * sheet. The choice made there creates a timestamped file, fills it by camera capture or by a
 * gallery pick followed by a crop, and onActivityResult uploads it. Each successful upload stores
 * the returned URL in that slot's field and shows the image. Submission first verifies the SMS
 * code, then sends every field and URL, and on success clears the activity stack and opens
 * HomeActivity.
 */
package com.selvomex.live.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.AvatarImageUtils;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.LoginValidator;
import com.welnetra.common.util.SendCodeTimer;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.JustifyTextView;
import com.selvomex.live.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 申请认证的页面
 */

public class ApplyCertificationActivity extends BaseActivity {
    private static final String TAG = ApplyCertificationActivity.class.getName();

    private TextView sendCodeView;
    /**
     * URLs returned by the uploads. Each stays null until its slot uploads successfully, and the
     * submit checks treat an empty value as a missing photo.
     */
    private String frontPhotoUrl;
    private String backPhotoUrl;
    private String holdPhotoUrl;
    private ImageView frontPhotoView;
    private ImageView backPhotoView;
    private ImageView selfiePhotoView;
    private LinearLayout frontPhotoLayout;
    private LinearLayout backPhotoLayout;
    private LinearLayout selfiePhotoLayout;
    private EditText phoneEdit;
    private EditText idNumEdit;
    private EditText codeEdit;
    private EditText nameEdit;

    private SendCodeTimer countDownTimer;
    private Dialog idPhotoDialog;
    private CommonNavBar navBar;

    /**
     * photoFileName, photoPath, photoFile and photoUri all name the same local file. They are
     * rebuilt by prepareImageFiles every time the gallery or camera is chosen.
     */
    private String photoFileName;
    private String photoPath;
    /**
     * Holds the slot prefix "front_photo_", "back_photo_" or "hold_photo_". It becomes the start
     * of the file name and decides which slot an upload result fills.
     */
    private String photoType;
    /**
     * Empty until preparePhotoDir sets it from FileUtils.getFilePath("avatar").
     */
    private String photoDir = "";
    private File photoFile;
    private Uri photoUri;
    /**
     * Sent with the camera permission request and matched again in onRequestPermissionsResult.
     */
    private int permissionRequestCode = 1;

    @Override
    protected void initData() {

    }

    /**
     * 上传身份证照片
     */
    private void uploadIdPhoto(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            ToastUtils.show("图片路径不能为空");
            return;
        }
        // The slot is captured when the upload starts, so the returned URL goes to the slot that
        // was tapped for this photo even if another slot is tapped while the upload is pending.
        final String uploadType = photoType;
        // The storage key is "User/IDCard/" plus the current photoFileName. Two photos of the same
        // slot get different keys because each file name carries its own timestamp.
        QCloudController.getInstance().upload("User/IDCard/" + photoFileName, localPath, result -> {
            // Only SUCCESS updates a slot, and FAIL shows a toast. Any other result code is
            // ignored.
            if (result == ApiResult.ResultCode.SUCCESS) {
                // The upload callback is not assumed to run on the main thread, so field and view
                // changes are posted with runOnUiThread.
                runOnUiThread(() -> {
                    if ("front_photo_".equals(uploadType)) {
                        frontPhotoUrl = result.getMessage();
                        // Hides the dashed placeholder and shows the image view. The image view
                        // has its own click listener, so the slot can still be retaken.
                        viewFinder.setVisible(R.id.ll_photo_front, false);
                        viewFinder.setVisible(R.id.iv_photo_front, true);
                        ImageLoader.loadImageUrl(frontPhotoView, frontPhotoUrl);
                    } else if ("back_photo_".equals(uploadType)) {
                        backPhotoUrl = result.getMessage();
                        viewFinder.setVisible(R.id.ll_reverse_photo, false);
                        viewFinder.setVisible(R.id.iv_reverse_photo, true);
                        ImageLoader.loadImageUrl(backPhotoView, backPhotoUrl);
                    } else if ("hold_photo_".equals(uploadType)) {
                        holdPhotoUrl = result.getMessage();
                        viewFinder.setVisible(R.id.ll_selfie_photo, false);
                        viewFinder.setVisible(R.id.iv_selfie_photo, true);
                        ImageLoader.loadImageUrl(selfiePhotoView, holdPhotoUrl);
                    }
                });
            } else if (result == ApiResult.ResultCode.FAIL) {
                ToastUtils.show(getResources().getString(R.string.screen_fail));
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initNavBar(){
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.apply_ertification));
        navBar.setOnNavBarClick(position ->  {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    /**
     * 发送短信验证码
     * @param phone 手机号
     */
    private void sendVerifyCode(String phone) {
        // registerMediaListener is called before the request and stopPlayback after its result is
        // handled. verifyAndSubmit follows the same order.
        registerMediaListener();
        // The country code is fixed at "86", so the phone is always sent as a Chinese number. The
        // server's message is shown as a toast whatever the outcome.
        ApiClient.getInstance().sendSmsCode(TAG, phone, "86", entity -> {
            ApiClient.getInstance().handleResult(entity, result -> {
                stopPlayback();
                showToast(result.getMessage());
            });
        });
    }

    /**
     * 显示选择上传身份证照片方式
     */
    private void showIdPhotoDialog() {
        // A new Dialog is built on every tap and replaces the field. The choosePhoto, takePhoto
        // and btn_cancel branches of onClick dismiss whichever dialog the field holds.
        idPhotoDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        idPhotoDialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Makes the sheet the screen width minus 16dp. For example, a 1080px-wide screen where
        // 16dp is 48px gives a 1032px-wide sheet, with an 8dp gap below it.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(ApplyCertificationActivity.this, 16f);
        layoutParams.bottomMargin = DensityUtils.dip2px(ApplyCertificationActivity.this, 8f);
        view.setLayoutParams(layoutParams);
        idPhotoDialog.setCanceledOnTouchOutside(true);

        idPhotoDialog.getWindow().setGravity(Gravity.BOTTOM);
        idPhotoDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        idPhotoDialog.show();
    }

    /**
     * 提交身份认证
     * @param phone 手机号
     * @param name  姓名
     * @param idNum 身份证号码
     * @param frontPhotoUrl 身份证正面照片URL
     * @param backPhotoUrl  身份证反面照片URL
     * @param holdPhotoUrl  手持身份证照片URL
     */
    private void submitCertification(String phone, String name, String idNum, String frontPhotoUrl,
                                     String backPhotoUrl, String holdPhotoUrl) {
        // The loading dialog stays up until the result is handled. It is dismissed there on both
        // success and failure.
        DialogHelper.getInstance().showLoadingDialog(this);
        ApiClient.getInstance().submitIdVerification(TAG, phone, name, idNum, frontPhotoUrl, backPhotoUrl, holdPhotoUrl, entity -> {
            ApiClient.getInstance().handleResult(entity, result -> {
                DialogHelper.getInstance().dismissDialog();
                if (result == ApiResult.ResultCode.SUCCESS) {
                    // finishAll runs before startActivity, so HomeActivity is launched after the
                    // tracked screens have been asked to finish. This screen's context still
                    // starts the new activity and shows the toast.
                    ActivityStack.getInstance().finishAll();
                    startActivity(new Intent(ApplyCertificationActivity.this, HomeActivity.class));
                    showToast("提交成功,正在审核中");
                } else {
                    showToast(result.getMessage());
                }

            });
        });
    }

    /**
     * 验证短信验证码并提交认证信息
     * @param phone 手机号
     * @param code  验证码
     * @param name  姓名
     * @param idNum 身份证号码
     */
    private void verifyAndSubmit(String phone, String code, String name, String idNum) {
        registerMediaListener();
        // The certification is sent only after the SMS code checks out. The photo URLs are read
        // from the fields when that callback runs, not when the button was tapped.
        ApiClient.getInstance().verifySms(TAG, phone, code, "86", entity -> {
            ApiClient.getInstance().handleResult(entity, result -> {
                stopPlayback();
                if (result == ApiResult.ResultCode.SUCCESS) {
                    submitCertification(phone, name, idNum, frontPhotoUrl, backPhotoUrl, holdPhotoUrl);
                } else {
                    ToastUtils.show(result.getMessage());
                }
            });
        });
    }

    @Override
    protected void initView() {
        initNavBar();
        JustifyTextView textView1, textView2, textView3;
        textView1 = viewFinder.getView(R.id.jt_content_1);
        textView2 = viewFinder.getView(R.id.jt_content_2);
        textView3 = viewFinder.getView(R.id.jt_content_3);
        textView1.setText(getString(R.string.text_one));
        textView2.setText(getString(R.string.text_two));
        textView3.setText(getString(R.string.text_three));

        frontPhotoLayout = viewFinder.getView(R.id.ll_photo_front);
        backPhotoLayout = viewFinder.getView(R.id.ll_reverse_photo);
        selfiePhotoLayout = viewFinder.getView(R.id.ll_selfie_photo);
        frontPhotoView = viewFinder.getView(R.id.iv_photo_front);
        backPhotoView = viewFinder.getView(R.id.iv_reverse_photo);
        selfiePhotoView = viewFinder.getView(R.id.iv_selfie_photo);

        sendCodeView = viewFinder.getView(R.id.tv_send_code);
        phoneEdit = viewFinder.getView(R.id.et_phone);
        idNumEdit = viewFinder.getView(R.id.et_id_num);
        codeEdit = viewFinder.getView(R.id.et_code);
        nameEdit = viewFinder.getView(R.id.et_name);

        // Both the placeholder layout and the image view of each slot route to onClick. A slot
        // therefore reopens the photo sheet before and after its upload.
        viewFinder.setOnClickListener(R.id.ll_photo_front, this);
        viewFinder.setOnClickListener(R.id.ll_reverse_photo, this);
        viewFinder.setOnClickListener(R.id.ll_selfie_photo, this);
        viewFinder.setOnClickListener(R.id.iv_photo_front, this);
        viewFinder.setOnClickListener(R.id.iv_reverse_photo, this);
        viewFinder.setOnClickListener(R.id.iv_selfie_photo, this);
        viewFinder.setOnClickListener(R.id.tv_send_code, this);

        // A 60000 ms countdown with a 1000 ms tick, which is 60 ticks, driven on sendCodeView.
        countDownTimer = new SendCodeTimer(60000, 1000, sendCodeView);  //倒计时
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_certification;
    }

    @Override
    protected void initWindowStyle() {
        super.initWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void prepareImageFiles() {
        // The yyyyMMddHHmmss stamp gives 14 digits. A front photo is named "front_photo_" followed
        // by those digits and ".jpg". Two captures for the same slot within the same second would
        // get the same name.
        String nowtime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        String photoName = photoType + nowtime + ".jpg";
        photoFileName = photoType + nowtime + ".jpg";
        photoPath = photoDir + "/" + photoFileName;
        photoFile = new File(photoPath);
        // Built from photoDir and the same name, so photoUri points at the file in photoPath.
        photoUri = Uri.fromFile(new File(photoDir, photoName));
    }

    /**
     * 相机使用权限
     */
    @Override
    public boolean hasCameraPermission() {
        // On API 22 and below, runtime checks are skipped in onClick. This method is still called
        // there before capturing.
        return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 从相册选取照片
     */
    @Override
    public void pickImageFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // Request code 2050 marks a gallery pick in onActivityResult.
        startActivityForResult(pickIntent, 2050
        );
    }

    /**
     * 拍照获取照片
     */
    @Override
    public void captureImage(Uri photoUri) {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image straight to photoUri, which onActivityResult then reads
        // back through photoPath.
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(imageCaptureIntent,
                2049);
    }


    public void preparePhotoDir() {
        photoDir = FileUtils.getFilePath("avatar");
        // The directory must be set before the names are built, because prepareImageFiles joins
        // photoDir with the new file name.
        prepareImageFiles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Camera result: only RESULT_OK goes on. The captured file is compressed and the path
            // that compressAvatar returns is what gets uploaded.
            case 2049:
                if (Activity.RESULT_OK == resultCode) {
                    String uploadFilePath = AvatarImageUtils.compressAvatar(this, photoPath);
                    uploadIdPhoto(uploadFilePath);
                }
                break;
            // Gallery result: the picked image is cropped into photoFile, which is the file behind
            // photoPath.
            case 2050:
                if (data != null) {
                    Uri newUri = data.getData();
                    if (newUri != null){
                        Uri photoUri = Uri.fromFile(photoFile);
                        cropImage(newUri, photoUri);
                    }
                }
                break;
            // Crop result: cropImage wrote its output to photoPath, so that file is uploaded as
            // is.
            case 2051:
                uploadIdPhoto(photoPath);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_photo_front || id == R.id.iv_photo_front) {
            photoType = "front_photo_";
            showIdPhotoDialog();
        } else if (id == R.id.ll_reverse_photo || id == R.id.iv_reverse_photo) {
            photoType = "back_photo_";
            showIdPhotoDialog();
        } else if (id == R.id.ll_selfie_photo || id == R.id.iv_selfie_photo) {
            photoType = "hold_photo_";
            showIdPhotoDialog();
        } else if (id == R.id.choosePhoto) {  //相册
            preparePhotoDir();
            pickImageFromGallery();
            if (idPhotoDialog != null && idPhotoDialog.isShowing()) {
                idPhotoDialog.dismiss();
            }
        } else if (id == R.id.takePhoto) { //照相
            // When permission is missing on API 23 or later, the request is sent and the check
            // below is false, so capture waits for onRequestPermissionsResult. The sheet is
            // dismissed in either case.
            if (Build.VERSION.SDK_INT > 22 && !hasCameraPermission()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }
            if (hasCameraPermission()) {
                preparePhotoDir();
                captureImage(photoUri);
            }
            if (idPhotoDialog != null && idPhotoDialog.isShowing()) {
                idPhotoDialog.dismiss();
            }
        } else if (id == R.id.btn_cancel) {
            if (idPhotoDialog != null && idPhotoDialog.isShowing()) {
                idPhotoDialog.dismiss();
            }
        } else if (id == R.id.tv_send_code) {
            String phone = phoneEdit.getText().toString();
            // The request is sent and the countdown starts only for a phone that passes
            // validatePhone. The timer starts right away, without waiting for the server's reply.
            if (LoginValidator.validatePhone(phone)) {
                sendVerifyCode(phone);
                countDownTimer.start();
            }
        } else if (id == R.id.start_live) {
            // The checks run in a fixed order: ID empty, ID format, name, phone, front, back and
            // held photo, then code. The first one that fails shows its toast and stops the
            // submit.
            String idNum = idNumEdit.getText().toString();
            String name = nameEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(idNum)) {
                showToast(getString(R.string.input_idCard));
                return;
            } else if (!PhoneUtils.isIdCard(idNum)) {
                showToast(getString(R.string.input_idCard_regx_tips));
                return;
            } else if (TextUtils.isEmpty(name)) {
                showToast(getString(R.string.input_real_name));
                return;
            } else if (TextUtils.isEmpty(phone)) {
                showToast(getString(R.string.phone_null));
                return;
            } else if (TextUtils.isEmpty(frontPhotoUrl)) {
                showToast(getString(R.string.front_idCard_tips));
                return;
            } else if (TextUtils.isEmpty(backPhotoUrl)) {
                showToast(getString(R.string.back_idCard_tips));
                return;
            } else if (TextUtils.isEmpty(holdPhotoUrl)) {
                showToast(getString(R.string.hold_idCard_tips));
                return;
            } else if (TextUtils.isEmpty(code)) {
                showToast(getString(R.string.register_agreement_toast));
                return;
            }
            verifyAndSubmit(phone, code, name, idNum);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only CAMERA was requested, so grantResults[0] is its answer. An empty array, as in a
            // cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                preparePhotoDir();
                captureImage(photoUri);
            } else {
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void cropImage(Uri uri, Uri photoUri) {
        // Asks the system crop activity for a 3:2 frame scaled to 300x200. That size keeps the
        // same ratio, so the output is not stretched.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 3);/** 设置裁剪框宽高比例 */
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 200);
        // With return-data false, the crop is saved to photoUri and not returned in the result
        // Intent. Result code 2051 then uploads that file.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 2051);
    }

}
