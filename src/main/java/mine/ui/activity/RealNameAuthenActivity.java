/*
 * Collects a real name, an ID number and one uploaded ID photo, and submits them for real-name
 * verification. Picking a photo goes through a list dialog, then the gallery or the camera, then a
 * crop step, and the cropped file is uploaded, with the returned URL kept in uploadedImageUrl. The
 * text watchers and the upload callback both set the submit button from isFormValid, so these
 * updates enable it only after an upload has succeeded. Losing focus on either field toasts
 * malformed input, and both back and the left nav button go through a confirm dialog before
 * finishing.
 */
package mine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.ApiResult.ResultCallback;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.image.RoundedImageView;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.CommonNavBar.OnNavBarClickListener;
import commonbase.widget.NavBarType;

import mine.R;

public class RealNameAuthenActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener, OnNavBarClickListener {

    public static final String TAG = RealNameAuthenActivity.class.getName();

    private CommonNavBar navBar;

    private EditText nameEdit;
    private EditText idNumberEdit;
    private RoundedImageView exampleImage;
    private RoundedImageView uploadImage;

    private RoundedImageView photoImage;

    /**
     * Set from the upload callback on success and null until then, which keeps isFormValid false;
     * a later failed upload leaves the earlier URL in place.
     */
    private String uploadedImageUrl = null;

    @Override
    protected int setContentById() {
        return R.layout.activity_realname_authen;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.commonBar);
        navBar.setTitle("实名认证");
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(this);

        viewUtils.setOnClickListener(R.id.RNAuthen_Submit, this);
        viewUtils.setOnClickListener(R.id.RNAuthen_Image, this);

        nameEdit = (EditText) viewUtils.getView(R.id.RNAuthen_UserReallyName);
        idNumberEdit = (EditText) viewUtils.getView(R.id.RNAuthen_IDNumber);
        exampleImage = (RoundedImageView) viewUtils.getView(R.id.RNAuthen_ExampleImage);
        photoImage = (RoundedImageView) viewUtils.getView(R.id.RNAuthen_Image);
        // Both images get a height of half the screen width, e.g. a 1080-pixel-wide screen gives
        // 540.
        exampleImage.getLayoutParams().height = ScreenUtils.getScreenWidth(this) / 2;

        uploadImage =  (RoundedImageView) viewUtils.getView(R.id.RNAuthen_Image);
        uploadImage.getLayoutParams().height = ScreenUtils.getScreenWidth(this) / 2;

        nameEdit.addTextChangedListener(this);
        idNumberEdit.addTextChangedListener(this);
        nameEdit.setOnFocusChangeListener(this);
        idNumberEdit.setOnFocusChangeListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by a child view hide the keyboard, then the default handling
        // decides the return value.
        AndroidUtils.hideSoftInput(this);
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.RNAuthen_Submit) {
            // Arguments go in the order ID number, name, photo URL, matching submitAuthen's
            // parameters; the URL is null if no upload has succeeded.
            submitAuthen("" + idNumberEdit.getText().toString().trim(), "" + nameEdit.getText().toString().trim(),uploadedImageUrl);
        } else if (id == R.id.RNAuthen_Image) {
            uploadImage.setFocusable(true);
            uploadImage.setFocusableInTouchMode(true);
            showPhotoPicker();
        }
    }

    private void showPhotoPicker(){
        // Index 0 starts the gallery flow and index 1 the camera flow; any other index does
        // nothing.
        String[] items = {"相册","拍照"};
        DialogHelper.getInstance().showListDialog(this, items,  which -> {
            if (which == 0)
                systemPhoto();
            else if(which == 1){
                // Only the callback's message is shown here; cropping and upload are driven from
                // onActivityResult.
                cameraPhoto(new ResultCallback() {
                    @Override
                    public void onResult(ResultCode resultCode) {
                        toast(resultCode.getMessage());
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of the gallery, camera or crop
        // leaves the current photo and URL unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //本地相册
                case 65281:
                    // A gallery result without a URI stops here with a toast instead of starting
                    // the crop.
                    if (data.getData() == null) {
                        toast(getString(R.string.Picture_select_failure));
                        return;
                    }
                    // Both sources call cropImageUri with the same arguments, and its last one,
                    // 65283, is the request code the crop case below matches, so the cropped file
                    // continues to uploadPhoto.
                    cropImageUri(data.getData(), 1, 1, 800, 800, 65283);
                    break;
                //相机
                case 65282:
                    // photoUri and cropPath are not declared in this class, so they come from the
                    // base activity; this branch relies on photoUri being set before the camera
                    // started.
                    cropImageUri(photoUri, 1, 1, 800, 800, 65283);
                    break;
                //裁剪
                case 65283:
                    uploadPhoto(cropPath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 实名认证
     */
    private void submitAuthen(String IDNumber, String Name, String IDCardFrontPic){
        // The loading indicator closes as soon as a response arrives, before the result is
        // examined. On success the title and msg from the result map fill a one-button dialog
        // whose button finishes the activity; on failure only a toast shows and the form stays
        // open.
        showLoding();
        ApiClient.getInstance().realNameAuthen(TAG, IDNumber, Name, IDCardFrontPic, new NetCallback[] {entity -> {
            closeLoding();
            ApiClient.getInstance().handleResult(entity, result -> {
                if ( result == ResultCode.SUCCESS ) {
                    toast(result.getMessage());
                    DialogHelper.getInstance().showConfirmDialog(RealNameAuthenActivity.this, MapUtils.getString(entity.getResultMap(), "title"),
                            MapUtils.getString(entity.getResultMap(), "msg"), "", "我知道了", false, button -> {
                                finish();
                            });
               } else {
                    toast(result.getMessage());
                }
            });
        }});
    }

    /**
     * 上传照片
     */
    private void uploadPhoto(String filePath){
        // Shows the local file at once and disables the image so no second pick can start during
        // the upload. Success stores the URL, re-evaluates submit and re-enables the image;
        // failure restores the add-picture drawable and re-enables it. A result other than SUCCESS
        // or FAIL leaves the loading text shown and the image disabled.
        viewUtils.setVisible(R.id.loadingTv, true);
        photoImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
        viewUtils.setEnabled(R.id.RNAuthen_Image, false);
        QCloudController.getInstance().upload(filePath, result -> {
            if (result == ResultCode.SUCCESS){
                // On success the result's message carries the uploaded file's URL rather than
                // display text.
                uploadedImageUrl = result.getMessage();
                viewUtils.getView(R.id.RNAuthen_Submit).setEnabled(isFormValid());
                viewUtils.setVisible(R.id.loadingTv, false);
                ToastUtils.show("照片上传成功");
                viewUtils.setEnabled(R.id.RNAuthen_Image, true);
            }else if (result == ResultCode.FAIL){
                toast("照片上传失败");
                viewUtils.setVisible(R.id.loadingTv, false);
                viewUtils.setImageResource(R.id.RNAuthen_Image, R.drawable.me_authenticate_add_pic);
                viewUtils.setEnabled(R.id.RNAuthen_Image, true);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit in either field, so the button tracks name length, ID validity and
        // upload state together.
        viewUtils.getView(R.id.RNAuthen_Submit).setEnabled(isFormValid());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.RNAuthen_UserReallyName) {
            if (!hasFocus) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) return;
                if (!PhoneUtils.containsChinese(name)) {
                    nameEdit.setText("");
                    toast("姓名只能包含中文");
                    return;
                }else if(nameEdit.getText().length() < 2 || nameEdit.getText().length() > 6){
                    toast("姓名输入有误");
                   return;
                }
            }
        } else if (id == R.id.RNAuthen_IDNumber) {
            if (!hasFocus) {
                String idNumber = idNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(idNumber)) return;
                if (!PhoneUtils.isIdCard(idNumber)) {
                    toast("身份证号码输入错误");
                    return;
                }
            }
        }
    }
    //筛选内容不为空
    private boolean isFormValid() {
        // Needs a name of 2 to 6 characters counted untrimmed, an ID number passing
        // PhoneUtils.isIdCard and a non-empty upload URL; a 7-character name or no upload keeps
        // submit disabled. The Chinese-character rule is not part of this check.
        return !TextUtils.isEmpty(nameEdit.getText())
                && nameEdit.getText().length() >= 2 && nameEdit.getText().length() <= 6
                && PhoneUtils.isIdCard("" + idNumberEdit.getText())
                && !TextUtils.isEmpty(uploadedImageUrl);
    }

    @Override
    public void onNavBarClick(NavBarPosition action) {
        // Other nav-bar positions are ignored.
        if (action == NavBarPosition.LEFT_FIRST) {
            confirmExit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the same exit confirmation as the nav button instead of finishing directly.
        confirmExit();
    }

    public void confirmExit() {
        DialogHelper.getInstance().showConfirm(RealNameAuthenActivity.this, "确定退出实名认证编辑吗？", "取消", "确定", false, button -> {
            // Any button other than the right-hand one leaves the activity open.
            if (button == ButtonType.RIGHT) {
                finish();
            }
        });
    }
}
