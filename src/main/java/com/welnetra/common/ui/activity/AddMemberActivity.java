/*
 * Lets the user create or edit one lock member and manage that member's avatar, nickname,
 * notification switch and unlock methods. When no "ITEM" map comes with the intent, initData first
 * asks the device to add a lock user through createLockUser, and builds the unlock-method list
 * only after that succeeds; otherwise it fills the fields from the map and builds the list at
 * once. initData relies on cameraBean, actionType and memberItem, which initViews reads from the
 * intent. An avatar goes from the picker dialog to the camera or gallery, then to the system crop
 * (request 2051), then to upload and updateAvatarUrl. The save text sends everything through
 * saveMember and finishes, and returning from child screens refreshes the list.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.adapter.MemberOpenLockAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddMemberActivity extends BaseActivity implements EntryView.SwitchListener, MemberOpenLockAdapter.OnOpenLockItemListener {

    public static final String CLASS_TAG = AddMemberActivity.class.getName();
    /**
     * Request codes for the two AddNameActivity launches; onActivityResult tells them apart from
     * the camera, gallery and crop codes 2049, 2050 and 2051.
     */
    private static final int NICKNAME_REQUEST_CODE = 0x01;
    private static final int STYLE_REQUEST_CODE = 0x02;
    private ImageView photoView;
    private File cropFile;
    private Uri photoUri;
    private Dialog pickerDialog;
    /**
     * The same code is matched in onRequestPermissionsResult so that a granted camera permission
     * continues straight into capture.
     */
    private int permissionRequestCode = 1;
    /**
     * memberAvatarDir stays "" until initAvatarPaths runs. cropPath stays null until then, and
     * uploadAvatar returns early in that case.
     */
    private String cropPath, memberAvatarDir = "", memberCropFileName;
    private MemberOpenLockAdapter memberAdapter;
    private UniversalRVWithPullToRefresh recycleView;
    private ListParams listConfig;
    private List<Map<String, Object>> memberItems;
    /**
     * Read from the "ACTION_TYPE" extra with a default of 0. It is sent as the user_category when
     * a new lock user is created, and 0 picks the admin label for the user id row.
     */
    private int actionType;
    private CameraBean cameraBean;
    /**
     * A raw map from the "ITEM" extra; null or empty means add mode, anything else means edit
     * mode, and the same test is repeated wherever the lock user id is chosen.
     */
    private Map memberItem;
    private CommonNavBar navBar;
    /**
     * userNum comes from the map in edit mode or from the createLockUser response in add mode.
     * avatarUrl is set only after a successful upload and is otherwise passed to saveMember as
     * null.
     */
    private String userNum, avatarUrl;
    /**
     * 1 when message push is on, 0 when off; it is only sent to the server when the member is
     * saved.
     */
    private int pushEnabled;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_member;
    }

    @Override
    protected void initData() {
        memberItems = new ArrayList<>();
        if (memberItem == null || memberItem.isEmpty()) {
            // In add mode, nothing else is filled here; the list waits for the device to return a
            // user_num.
            createLockUser("user_category",  String.valueOf(actionType));
        } else {
            userNum = (String) memberItem.get("user_num");
            loadMemberList();

            ((EntryView) viewFinder.getView(R.id.ev_user_id)).setRightText(TextUtils.isEmpty((String) memberItem.get("user_num")) ? "" : (String) memberItem.get("user_num"));
            String profile = (String) memberItem.get("profile");
            if (!StringChecks.isEmptyOrNullString(profile)) {
                ImageLoader.loadImage((ImageView) viewFinder.getView(R.id.iv_photo), profile);
            }
            if (!StringChecks.isEmptyOrNullString((String) memberItem.get("nickname"))) {
                ((EntryView) viewFinder.getView(R.id.ev_nick_name)).setRightText((String) memberItem.get("nickname"));
            }
            if (!StringChecks.isEmptyOrNullString((String) memberItem.get("tel"))) {
                ((EntryView) viewFinder.getView(R.id.ev_password)).setRightText((String) memberItem.get("tel"));
            }
            // The "open_push" value must be an Integer, because it is unboxed by the cast; the
            // switch shows on only for the value 1.
            pushEnabled = (int) memberItem.get("open_push");
            ((EntryView) viewFinder.getView(R.id.ev_msg_notify)).setSwitchIsOpen(pushEnabled == 1);
        }
    }

    @Override
    protected void initViews() {
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        memberItem = (Map) getIntent().getSerializableExtra("ITEM");
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.family_info));
        // The back button returns RESULT_OK so the caller can reload. The right text saves only in
        // edit mode and does nothing in add mode.
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                String nickname = ((EntryView) viewFinder.getView(R.id.ev_nick_name)).getEditText();
                String password = ((EntryView) viewFinder.getView(R.id.ev_password)).getEditText();
                ((EntryView) viewFinder.getView(R.id.ev_password)).setInputType(InputType.TYPE_CLASS_NUMBER);
                String input_finger_name = viewFinder.getText(R.id.et_input_finger_name).toString().trim();
                if (memberItem != null && !memberItem.isEmpty()) {
                    // The map's "id" must be an Integer; avatarUrl is null unless an upload
                    // succeeded during this visit.
                    saveMember((int) memberItem.get("id"), nickname, password, avatarUrl, input_finger_name, pushEnabled);
                }
            }
        });

        ((EntryView) viewFinder.getView(R.id.ev_user_id)).setLeftText(getString(actionType == 0 ? R.string.admin_n : R.string.user_id));
        photoView = (ImageView) viewFinder.getView(R.id.iv_photo);
        viewFinder.setClickListener(R.id.camera_setting, this);
        viewFinder.setClickListener(R.id.ev_nick_name, this);
        ((EntryView) viewFinder.getView(R.id.ev_msg_notify)).setListener(this);

    }

    /**
     * Must run before any capture or crop, because photoUri, cropFile, cropPath and memberCropFileName
     * are all set here.
     */
    public void initAvatarPaths() {
        // 初始化图片存储路径
        memberAvatarDir = FileUtils.getFilePath("avatar");
        // The directory has to be set before this call because prepareImageFiles builds both paths
        // from it.
        prepareImageFiles();
    }

    /***
     * 为图片准备文件
     */
    @Override
    public void prepareImageFiles() {
        // A 14-digit timestamp down to the second makes the file names unique. Two preparations
        // within the same second give the same names and overwrite the earlier files.
        String dataString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        String photoFileName = "pic_origin_" + dataString + ".jpg"; // 源图文件名称
        memberCropFileName = "pic_after_crop_" + dataString + ".jpg"; // 裁剪图文件名称


        // Plain concatenation, unlike the File(parent, child) used for photoUri. The crop file
        // lands inside the directory only if memberAvatarDir ends with a separator.
        cropPath = memberAvatarDir + memberCropFileName; // 裁剪图文件路径
        // This File is handed to the crop intent as its output target, and request 2051 later
        // decodes the image from cropPath.
        cropFile = new File(cropPath);


        // The camera writes the full photo to this Uri, and request 2049 crops from it.
        photoUri = Uri.fromFile(new File(memberAvatarDir, photoFileName)); // 源图文件的Uri
    }

    @Override
    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    /**
     * Each call builds a new list config and adapter and binds them. It is reached from initData
     * in edit mode or after createLockUser succeeds in add mode.
     */
    private void loadMemberList() {
        recycleView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_view);
        recycleView.setISFirstDeal(false);
        recycleView.setLoadEnabled(true);
        listConfig = new ListParams();
        // 设置message
        listConfig.setMessage(ApiClient.getInstance().defaultMessage);
        // 设置请求参数
        listConfig.setExtras(ApiClient.getInstance().buildLockInsideUserParams(cameraBean.getCameraId(),
                memberItem == null || memberItem.isEmpty() ? userNum : (String) memberItem.get("lock_inside_user_id")));
        // 设置空白页
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD_DATA);
        listConfig.setTexts("data");
        listConfig.setTitle(CLASS_TAG);
        listConfig.setShowFooter(false);
        listConfig.setHint("page");
        memberAdapter = new MemberOpenLockAdapter(this);
        memberAdapter.setListener(this);
        listConfig.setOptions((NetEntity entity) -> {
            stopPlayback();
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    List dataList = MapUtils.getList(entity.getResultMap(), "data");
                    // Only the first element of "data" is read for its type_list. An empty "data"
                    // yields an empty type list, so only the three header rows are shown.
                    List typeList = dataList.isEmpty()? new ArrayList() : MapUtils.getList((Map) dataList.get(0), "type_list");

                    // Cleared on every response, so a refresh does not duplicate rows.
                    memberItems.clear();
                    //指纹
                    Map<String, Object> fingerName = new HashMap<>();
                    fingerName.put("name", getString(R.string.fingerprint));
                    fingerName.put("type", "2");
                    memberItems.add(fingerName);
                    for (Object typeMap: typeList) {
                        Map map = (Map)typeMap;
                        if ("2".equals(map.get("type")))
                        memberItems.add(map);
                    }
                    //密码
                    Map<String, Object> devicePassword = new HashMap<>();
                    devicePassword.put("name", getString(R.string.password));
                    devicePassword.put("type", "1");
                    memberItems.add(devicePassword);
                    for (Object typeMap: typeList) {
                        Map map = (Map)typeMap;
                        if ("1".equals(map.get("type")))
                            memberItems.add(map);
                    }
                    //卡
                    Map<String, Object> deviceBadge = new HashMap<>();
                    deviceBadge.put("name", getString(R.string.badge));
                    deviceBadge.put("type", "3");
                    memberItems.add(deviceBadge);
                    for (Object typeMap: typeList) {
                        Map map = (Map)typeMap;
                        if ("3".equals(map.get("type")))
                            memberItems.add(map);
                    }
                    memberAdapter.setItems(memberItems);
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
        registerMediaListener();
        // 设置Adapter
        recycleView.bindAdapter(listConfig, memberAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listConfig stays null until loadMemberList has run, so the resume refresh waits for the
        // list to exist. The refresh also picks up changes made in AddOpenLockStyleActivity, which
        // is started without a result.
        if (listConfig != null) {
            registerMediaListener();
            // 刷新列表
            recycleView.startRefresh();
        }
    }

    @Override
    public void onChanged(View view, boolean checked) {
        // Only the local flag changes here; the server sees the value when the member is saved.
        pushEnabled = checked ? 1 : 0;
        ((EntryView) view).setSwitchIsOpen(checked);
    }

    /**
     * 添加家庭成员
     */
    public void createLockUser( String field, String value) {
        registerMediaListener();

        // Builds a single-field SET_LOCK_USER_ADD command; from initData the field is
        // "user_category" with a value such as "0". On success the response's user_num becomes
        // userNum and the list is loaded for it.
        String setParams = CommandBuilder.buildSingleField("SET_LOCK_USER_ADD",field, value);
        ApiClient.getInstance().uploadDeviceData(CLASS_TAG, cameraBean.getCameraId(), setParams, (NetEntity entity) -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    userNum = MapUtils.getString(entity.getResultMap(), "user_num");
                    ((EntryView) viewFinder.getView(R.id.ev_user_id)).setRightText(userNum);
                    loadMemberList();
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * 保存成员信息
     */
    private void saveMember(int userId, String nickname,String password, String header, String fingerName, int openPush) {
        registerMediaListener();
        ApiClient.getInstance().updateProfile(CLASS_TAG, userId, nickname, password,header, fingerName, openPush, (NetEntity entity) -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * 上传裁剪后的头像
     */
    private void uploadAvatar() {
        // An empty path means initAvatarPaths never ran, so there is no cropped file to send.
        if (TextUtils.isEmpty(cropPath)) {
            return;
        }
        // The remote object name reuses the local crop file name under "User/headers/".
        QCloudController.getInstance().upload("User/headers/" + memberCropFileName, cropPath, resultCode -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                // On success the result code's message carries the uploaded URL. It is kept for
                // saveMember and also sent to the device at once through updateAvatarUrl, which
                // runOnUiThread posts to the main thread.
                avatarUrl = resultCode.getMessage();
                String url = avatarUrl;
                runOnUiThread(() -> updateAvatarUrl(url));
            } else if (resultCode == ApiResult.ResultCode.FAIL) {
                // Only FAIL shows a toast; any other non-success code is ignored.
                ToastUtils.show(getResources().getString(R.string.screen_fail));
            }
        });
    }

    /**
     * 修改用户头像
     */
    public void updateAvatarUrl(String profileUrl) {
        registerMediaListener();
        // Only the profile argument is filled; every other optional argument is null.
        ApiClient.getInstance().updateDeviceInfo(CLASS_TAG, cameraBean.getCameraId(), userNum, null, null, profileUrl, null, null, null, null, (NetEntity entity) -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                stopPlayback();
                if (resultCode != ApiResult.ResultCode.SUCCESS) {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 200 by 200 and written to outputUri;
     * its result arrives as request 2051.
     */
    public void cropImage(Uri uri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);// 输出图片大小
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Although return-data is requested, the 2051 handler reads the image from cropPath and
        // never from the returned intent.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }



    /**
     * 图片选择弹窗
     */
    public void showPhotoPickerDialog() {
        pickerDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);

        pickerDialog.setContentView(inflate);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
        // The sheet spans the screen width minus 16dp, for example 1080px minus 48px gives 1032px
        // when 16dp is 48px, and sits 8dp above the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(this, 16.0F);
        layoutParams.bottomMargin = DensityUtils.dpToPx(this, 8.0F);
        inflate.setLayoutParams(layoutParams);
        pickerDialog.setCanceledOnTouchOutside(true);

        pickerDialog.getWindow().setGravity(Gravity.BOTTOM);
        pickerDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        pickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.camera_setting) {
            showPhotoPickerDialog();
        } else if (id == R.id.choosePhoto) {
            // Paths are prepared before the gallery opens so that the 2050 result can crop into
            // cropFile.
            initAvatarPaths();
            pickImageFromGallery();
            pickerDialog.dismiss();
        } else if (id == R.id.takePhoto) {
            // The runtime request is made only above API 22. Right after the first request
            // permission is still missing, so capture is left to onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT > 22) {
                if (!hasCameraPermission()) {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
                }
            }
            if (hasCameraPermission()) {
                initAvatarPaths();
                captureImage(photoUri);
            }
            pickerDialog.dismiss();
        } else if (id == R.id.btn_cancel) {
            pickerDialog.dismiss();
        } else if (id == R.id.ev_nick_name) {
            // ACTION_TYPE 4 makes AddNameActivity save the text as the member nickname; its reply
            // comes back under NICKNAME_REQUEST_CODE.
            Intent intent = new Intent(this, AddNameActivity.class);
            intent.putExtra("ACTION_TYPE", 4);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("user_id", userNum);
            startActivityForResult(intent, NICKNAME_REQUEST_CODE);
        }
    }

    @Override
    public void onItemClick(Map<String, Object> map) {
        Intent intent = new Intent(this, AddNameActivity.class);
        // The row's type string is parsed to an int, so it must be numeric. Header rows have no
        // "type_id", so STYLE_TYPE_ID is null for them.
        intent.putExtra("ACTION_TYPE", Integer.valueOf((String) map.get("type")));
        intent.putExtra("intent_bean", cameraBean);
        intent.putExtra("user_id", memberItem == null || memberItem.isEmpty() ? userNum : (String) memberItem.get("lock_inside_user_id"));
        intent.putExtra("nickname", (String) map.get("name"));
        intent.putExtra("STYLE_TYPE_ID", (String) map.get("type_id"));
        startActivityForResult(intent, STYLE_REQUEST_CODE);
    }

    @Override
    public void onAddClick(Map<String, Object> map) {
        // Started without a result code; onResume refreshes the list when this screen comes back.
        Intent intent = new Intent(this, AddOpenLockStyleActivity.class);
        intent.putExtra("intent_bean", cameraBean);
        intent.putExtra("ACTION_TYPE", Integer.valueOf((String) map.get("type")));
        intent.putExtra("LOCK_USER_ID", memberItem == null || memberItem.isEmpty() ? userNum : (String) memberItem.get("lock_inside_user_id"));
        startActivity(intent);
    }

    @Override
    public void onNetEntityReceived(NetEntity entity) {
        super.onNetEntityReceived(entity);
        if ("accessInvite".equals(entity.getTaskId())) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // A grant prepares fresh file paths and starts the capture that the click could not
            // start.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initAvatarPaths();
                captureImage(photoUri);
            } else {
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case NICKNAME_REQUEST_CODE:
                // AddNameActivity always returns an intent, so the nickname row shows whatever
                // text it last held.
                if (data != null) {
                    String nickname = data.getStringExtra("intent_string");
                    ((EntryView) viewFinder.getView(R.id.ev_nick_name)).setRightText(nickname);
                }
                break;
            case STYLE_REQUEST_CODE:
                // Refreshes whatever the result code is, since the name may already have been
                // saved on the server.
                recycleView.startRefresh();
                break;
            case 2049:
                // 2049 means a camera capture: the full photo at photoUri is cropped only when the
                // capture returned RESULT_OK.
                if (RESULT_OK == resultCode) {
                    cropImage(photoUri, Uri.fromFile(cropFile));
                }
                break;
            case 2050:
                // 2050 means a gallery pick: the chosen image's Uri is cropped into the same
                // cropFile.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(cropFile));
                    }
                }
                break;
            case 2051:
                // 2051 decodes the crop output from disk, without checking the result code; a null
                // bitmap means nothing was written, so nothing is shown or uploaded. The PNG bytes
                // only feed the preview, while uploadAvatar sends the file at cropPath.
                Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes = baos.toByteArray();

                    ImageLoader.loadImage(photoView, bytes);
                    uploadAvatar();
                }
                break;
            default:
                break;
        }
    }

}
