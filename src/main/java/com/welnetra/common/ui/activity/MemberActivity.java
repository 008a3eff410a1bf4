/*
 * Edits one family member passed in as the "ITEM" map. initData fills the nick name, tel, notify
 * switch, finger name and unlock-method marks from that map. The nav bar's right text collects the
 * fields and sends them through updateProfile, and the screen finishes with RESULT_OK on success.
 * A new avatar starts in onClick at the photo dialog; onActivityResult then chains request code
 * 2049 or 2050 into the 2051 crop, previews the crop and uploads it, keeping the returned address
 * in photoUrl for the next save. openPush and photoUrl are the state shared between the switch,
 * the upload callback and the save.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MemberOpenLockAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

public class MemberActivity extends BaseActivity  implements EntryView.SwitchListener, MemberOpenLockAdapter.OnOpenLockItemListener {
    public static final String CLASS_NAME = MemberActivity.class.getName();
    private CommonNavBar navBar;
    private int actionType;
    private ImageView photoView;
    /**
     * Read from the "ITEM" extra. When it is null, initData fills nothing and the save text does
     * nothing, because saveMember needs the member's "id".
     */
    private Map memberInfo;
    /**
     * Holds the address returned by a successful upload. It stays null until then, and saveMember
     * sends whatever it holds as the profile.
     */
    private String photoUrl;
    /**
     * 1 when message push is on and 0 when off. It is set from "open_push", flipped by onChanged,
     * and only sent to the server on save.
     */
    private int openPush;

    /**
     * Request code passed with the camera permission request in onClick.
     */
    private int permissionRequestCode = 1;

    /**
     * 保存成员信息
     */
    private void saveMember(int memberId, String nickName, String tel, String profile, String fingerName, int openPush) {
        // registerMediaListener is called before the request and stopPlayback first thing in the
        // callback, so the pair brackets every outcome, success or not.
        registerMediaListener();
        ApiClient.getInstance().updateProfile(CLASS_NAME, memberId, nickName, tel, profile, fingerName, openPush, entity ->ApiClient.getInstance().deliverResult(entity, result -> {
            stopPlayback();
            if (result == ApiResult.ResultCode.SUCCESS) {
                // RESULT_OK tells the caller the member changed. On failure the screen stays open
                // and shows the server message.
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(result.getMessage());
            }
        }));
    }

    private void uploadPhoto() {
        // There is nothing to upload until a crop has produced cropImagePath.
        if (TextUtils.isEmpty(cropImagePath)) return;
        // The remote path is built from cropFileName under "User/headers/".
        String tempPath = "User/headers/" + cropFileName;
        QCloudController.getInstance().upload(tempPath, cropImagePath, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                // On success the cropped file goes to the media scanner and the upload's result
                // message is kept as the avatar address. Result codes other than SUCCESS and FAIL
                // are ignored.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cropImagePath)));
                sendBroadcast(intent);
                photoUrl = result.getMessage();
            } else if (result == ApiResult.ResultCode.FAIL) {
                ToastUtils.showMessage(getResources().getString(R.string.screen_fail));
            }
        });
    }

    @Override
    protected void initData() {
        memberInfo = (Map) getIntent().getSerializableExtra("ITEM");
        if (memberInfo == null) return;
        ((EntryView) viewFinder.getView(R.id.ev_user_id)).setRightText(TextUtils.isEmpty(((String) memberInfo.get("user_num"))) ? "" : (String) memberInfo.get("user_num"));
        String profile = (String) memberInfo.get("profile");
        if (!StringChecks.isEmptyOrNullString(profile)) {
            ImageView view = (ImageView) viewFinder.getView(R.id.iv_photo);
            ImageLoader.loadImage(view, profile);
        }
        if (!StringChecks.isEmptyOrNullString((String) memberInfo.get("nickname"))) {
            ((EntryView) viewFinder.getView(R.id.ev_nick_name)).setEditText((String) memberInfo.get("nickname"));
        }
        if (!StringChecks.isEmptyOrNullString((String) memberInfo.get("tel"))) {
            ((EntryView) viewFinder.getView(R.id.ev_password)).setEditText((String) memberInfo.get("tel"));
        }
        // These casts unbox Integer values, so the map must hold open_push, finger, password and
        // card as integers. A missing key throws a NullPointerException here.
        openPush = ((int) memberInfo.get("open_push"));
        ((EntryView) viewFinder.getView(R.id.ev_msg_notify)).setSwitchIsOpen(openPush == 1 ? true : false);
        if (!StringChecks.isEmptyOrNullString((String) memberInfo.get("finger_name"))) {
            viewFinder.setText(R.id.et_input_finger_name, (String) memberInfo.get("finger_name"));
        }
        // Each unlock method flagged 1 shows its check mark, and finger also shows its name row.
        // Any other value leaves those views as the layout sets them.
        if (1 == (int) memberInfo.get("finger")) {
            viewFinder.setVisible(R.id.ll_finger,true);
            viewFinder.setVisible(R.id.cb_finger,true);
        }
        if (1 == (int) memberInfo.get("password")) {
            viewFinder.setVisible(R.id.cb_password,true);
        }
        if (1 == (int) memberInfo.get("card")) {
            viewFinder.setVisible(R.id.cb_card,true);
        }
    }

    @Override
    protected void initView() {
        // ACTION_TYPE 0 is the edit mode; any other value switches to the add layout further down.
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.family_info));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                //保存
                String nickName = ((EntryView) viewFinder.getView(R.id.ev_nick_name)).getEditText();
                // The tel value is read from the ev_password entry view, the same view initData
                // fills from "tel".
                String tel = ((EntryView) viewFinder.getView(R.id.ev_password)).getEditText();
                ((EntryView) viewFinder.getView(R.id.ev_password)).setInputType(InputType.TYPE_CLASS_NUMBER);
                String fingerName = viewFinder.getText(R.id.et_input_finger_name).toString().trim();
                // Without a member map there is no id, so the tap does nothing.
                if (memberInfo != null) {
                    // photoUrl is only set once an upload has succeeded. A save before that sends
                    // the value it held, which is null on a fresh screen.
                    saveMember((int) memberInfo.get("id"), nickName, tel, photoUrl, fingerName, openPush);
                }
            }
        });
        //头像
        photoView = (ImageView) viewFinder.getView(R.id.iv_photo);
        //设置照片
        viewFinder.setOnClickListener(R.id.camera_setting, this);
        ((EntryView) viewFinder.getView(R.id.ev_msg_notify)).setListener(this);

        // Add mode retitles the bar, hides the style name, password, notify and divider views, and
        // shows the unlock-method list.
        if (actionType != 0) {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_family_info));
            viewFinder.setVisible(R.id.tv_style_name, false);
            viewFinder.setVisible(R.id.ev_password, false);
            viewFinder.setVisible(R.id.ev_msg_notify, false);
            viewFinder.setVisible(R.id.v_line, false);
            viewFinder.setVisible(R.id.recycle_view, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_member;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        // ADJUST_PAN pans the window above the keyboard instead of resizing the layout when an
        // input takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onItemClick(Map<String, Object> item) {

    }

    @Override
    public void onAddClick(Map<String, Object> item) {
        //添加开锁方式
        Intent intent = new Intent(this, AddOpenLockStyleActivity.class);
        // ACTION_TYPE 0 is passed, and the screen is started without a result, so nothing here
        // refreshes when it returns.
        intent.putExtra("ACTION_TYPE", 0);
        startActivity(intent);
    }

    @Override
    public void onNetResult(NetEntity netEntity) {
        super.onNetResult(netEntity);
        String action = netEntity.getTaskId();
        if ("accessInvite".equals(action)) {

        }
    }

    /**
     * 裁剪图片为 200x200
     */
    public void cropImage(Uri sourceUri, Uri outputUri) {
        // Asks a crop activity for a 1:1 crop scaled to 200x200 and written to outputUri. The 2051
        // handler reads cropImagePath, not the returned data, so outputUri must point at that
        // file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        byte[] photo = null;
        Bitmap bitmap = null;
        switch (requestCode) {
            case 2049:
                // The source here is imageUri, and any result other than RESULT_OK stops the
                // chain.
                if (RESULT_OK == resultCode) {
                    cropImage(imageUri, Uri.fromFile(imageFile));
                }
                break;
            case 2050:
                // The source Uri comes back in data; a null data or Uri ends the chain silently.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(imageFile));
                    }
                }
                break;
            case 2051:
                // resultCode is not checked. If the crop left no decodable file, decodeFile
                // returns null and nothing changes.
                bitmap = BitmapFactory.decodeFile(cropImagePath);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 has no effect. The bytes only
                    // feed the preview, while uploadPhoto sends the file at cropImagePath.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    photo = baos.toByteArray();
                    ImageLoader.loadImage(photoView, photo);
                    uploadPhoto();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.camera_setting) {
            showPhotoDialog();

        } else if (i == R.id.choosePhoto) {
            // initAvatarPath runs before each pick or capture so the paths the result handler uses
            // are set first.
            initAvatarPath();
            pickImageFromGallery();
            photoDialog.dismiss();

        } else if (i == R.id.takePhoto) {
            // Below API 23 permissions are granted at install, so the runtime request is only made
            // above 22. requestPermissions returns at once, so on a tap without the permission the
            // check below fails and capture does not start; the dialog closes either way.
            if ((Build.VERSION.SDK_INT > 22) && (!hasCameraPermission())) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }

            if (hasCameraPermission()) {
                initAvatarPath();
                captureImage(imageUri);
            }
            photoDialog.dismiss();

        } else if (i == R.id.btn_cancel) {
            photoDialog.dismiss();
        }
    }

    /**
     * The switch only records 1 or 0 in openPush and sets itself to match. Nothing is sent until
     * the save text is tapped.
     */
    @Override
    public void onChanged(View target, boolean isOpen) {
        //设置 开启 手机消息推送
        openPush = (isOpen == true ? 1 : 0);
        ((EntryView) target).setSwitchIsOpen(isOpen);
    }
}
