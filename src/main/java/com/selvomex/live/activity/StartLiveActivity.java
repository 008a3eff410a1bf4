/*
 * Collects a cover image, title, optional description, camera and related products, then publishes
 * a live session and opens the matching live room. For the cover, a photo dialog leads to capture
 * or gallery pick, and onActivityResult routes the image through a crop request (2051). It then
 * shows the cropped preview and uploads it; the start button proceeds only once the uploaded URL
 * is in coverUrl. liveType, read from the launch intent, decides whether a camera must be picked
 * in SelectorCameraActivity (type 0, request 10001), and it also sets the shared
 * LiveStore.liveScreenDirection. productIds is rebuilt from the intent's goods list on every
 * resume.
 */
package com.selvomex.live.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.PopAnimations;
import com.welnetra.common.widget.EntryView;
import com.selvomex.live.LiveStore;
import com.selvomex.live.R;
import com.selvomex.live.bean.Goods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartLiveActivity extends BaseActivity {
    private static final String TAG = StartLiveActivity.class.getName();

    private ImageView photo;
    private EntryView cameraEntry;
    private EditText description;
    private EditText title;
    /**
     * Remote URL of the uploaded cover. It is null until uploadCover succeeds, and the start
     * button requires it before startLive is called.
     */
    private String coverUrl;
    /**
     * Filled from the camera picker's result; it is required only when liveType is 0.
     */
    private String deviceId;
    private String liveTitle;
    private int permissionRequestCode = 1;
    /**
     * Sent both to publishLiveVideo and to SelectProductActivity, and refilled from this
     * activity's intent in onResume.
     */
    private ArrayList<String> productIds = new ArrayList<>();
    /**
     * Type 1 skips camera selection and opens TXLiveRoomActivity; any other value needs a camera
     * and opens LiveRoomActivity.
     */
    private int liveType = 0;//开播类型

    private void uploadCover() {
        // cropImagePath and cropFileName are inherited fields. Nothing is uploaded until a crop
        // has produced a local path.
        if (TextUtils.isEmpty(cropImagePath))
            return;
        // The remote key is the fixed folder plus the crop's file name, for example
        // "User/headers/" + "a.jpg" gives "User/headers/a.jpg". On success, the result message
        // holds the URL that is kept in coverUrl.
        QCloudController.getInstance().upload("User/headers/" + cropFileName, cropImagePath, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                // The media scan broadcast makes the cropped file visible to other apps that
                // browse media.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cropImagePath))));
                coverUrl = result.getMessage();
            } else if (result == ApiResult.ResultCode.FAIL) {
                // Result codes other than SUCCESS and FAIL are ignored.
                showToast(getResources().getString(R.string.screen_fail));
            }
        });
    }

    private void startLive(String liveTitle, List productIds, String description) {
        // The loading dialog stays up until the server answers; every answer path dismisses it
        // first.
        DialogHelper.getInstance().showLoadingDialog(this);
        // The screen direction comes from the static LiveStore value that initView sets from
        // liveType.
        ApiClient.getInstance().publishLiveVideo(TAG, coverUrl, liveTitle,
                deviceId, LiveStore.liveScreenDirection, liveType,description,productIds,
                data -> ApiClient.getInstance().deliverResult(data, result -> {
                    DialogHelper.getInstance().dismissDialog();
                    switch (result) {
                        case SUCCESS: {
                            // This screen finishes before the room opens, so leaving the room does
                            // not return here.
                            finish();
                            Intent intent = null;
                            if (liveType == 1) {
                                intent = new Intent(StartLiveActivity.this, TXLiveRoomActivity.class);
                            } else {
                                intent = new Intent(StartLiveActivity.this, LiveRoomActivity.class);
                            }
                            // The room receives the fields of the publish response as intent
                            // extras.
                            PopAnimations.putLiveExtras(intent, data.getResultMap());
                            startActivity(intent);
                            break;
                        }
                        case FAIL:
                            // A failure shows both a toast and a modal message whose button only
                            // closes it. Codes other than SUCCESS and FAIL only close the loading
                            // dialog.
                            showToast(result.getMessage());
                            DialogHelper.getInstance().showColoredMessage(StartLiveActivity.this, getString(R.string.great_err_live), getString(R.string.Common_btn_Sure), false, getResources().getColor(R.color.default_colorPrimary), view -> {
                                DialogHelper.getInstance().dismissDialog();
                            });
                            break;
                    }
                }));
    }

    @Override
    protected void initView() {
        android.os.StrictMode.VmPolicy.Builder builder = new android.os.StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        photo = (ImageView) viewFinder.getView(R.id.iv_photo);
        title = (EditText) viewFinder.getView(R.id.et_title);
        description = (EditText) viewFinder.getView(R.id.et_description);
        cameraEntry = (EntryView) viewFinder.getView(R.id.ev_add_camera);

        viewFinder.setOnClickListener(R.id.ll_add_photo, this);
        viewFinder.setOnClickListener(R.id.iv_delete, this);
        viewFinder.setOnClickListener(R.id.ev_related_products, this);
        viewFinder.setOnClickListener(R.id.start_live, this);
        viewFinder.setOnClickListener(R.id.iv_photo, this);
        viewFinder.setOnClickListener(R.id.start_live_screen_direction, this);
        viewFinder.setOnClickListener(R.id.tv_live_protocol, this);

        // A missing extra defaults to 0, the camera-based flow.
        liveType = getIntent().getIntExtra("live_type", 0);
        // Both branches hide the screen-direction row. Type 1 fixes the direction at 1 and shows a
        // fixed label with no arrow, and only type 0 makes the camera entry clickable.
        if (liveType == 1) {
            viewFinder.setVisible(R.id.start_live_screen_direction,false);
            viewFinder.setVisible(R.id.start_live_screen_direction_line,false);
            LiveStore.liveScreenDirection = 1;
            cameraEntry.setRightText("手机");
            cameraEntry.setRightArrowVisible(false);
        } else {
            LiveStore.liveScreenDirection = 0;
            viewFinder.setVisible(R.id.start_live_screen_direction,false);
            viewFinder.setVisible(R.id.start_live_screen_direction_line,false);
            viewFinder.setOnClickListener(R.id.ev_add_camera,this);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_start_live;
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void cropImage(Uri selectedImage, Uri result) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectedImage, "image/*");
        intent.putExtra("crop", true);
        // The aspect-ratio extras depend on Build.MANUFACTURER; all other devices get a square 1:1
        // crop.
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // The crop is 200×200, written to the result URI and also returned as data. Request code
        // 2051 brings control back to the crop case of onActivityResult.
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("output", result);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10001:
                // Only a non-null intent updates deviceId and the label, and the picker sets one
                // only through its save action.
                if (data != null) {
                    deviceId = data.getStringExtra("DEVICE_ID");
                    String deviceName = data.getStringExtra("DEVICE_NAME");
                    cameraEntry.setRightText(deviceName);
                }
                break;
            case 2049:
                // This case and 2050 both crop into imageFile. Here the source is imageUri and
                // cropping needs RESULT_OK, while 2050 uses the URI returned in the intent.
                if (Activity.RESULT_OK == resultCode)
                    cropImage(imageUri, Uri.fromFile(imageFile));
                break;
            case 2050:
                if (data != null) {
                    Uri originalUri = data.getData();
                    if (originalUri != null)
                        cropImage(originalUri, Uri.fromFile(imageFile));
                }
                break;
            case 2051:
                // The crop is read back from cropImagePath. If it cannot be decoded, no preview is
                // shown and no upload starts, so coverUrl keeps its previous value.
                Bitmap selectImage = BitmapFactory.decodeFile(cropImagePath);
                if (selectImage != null) {
                    // Re-encoding as PNG at quality 100 gives the byte array that ImageLoader
                    // takes for the preview.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    selectImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    viewFinder.setVisible(R.id.ll_add_photo, false);
                    viewFinder.setVisible(R.id.iv_photo, true);
                    ImageLoader.loadNewsImageRgb(photo, byteArray);
                    uploadCover();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_add_photo) {
            showPhotoDialog();
        } else if (id == R.id.iv_photo) {
            showPhotoDialog();
        } else if (id == R.id.choosePhoto) {
            initAvatarPath();
            pickImageFromGallery();
            photoDialog.dismiss();
        } else if (id == R.id.takePhoto) {
            // requestPermissions returns before the user answers. When permission is missing, the
            // capture check below therefore fails, and the user must tap again after granting.
            if (Build.VERSION.SDK_INT > 22) {
                if (!hasCameraPermission())
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }
            if (hasCameraPermission()) {
                initAvatarPath();
                captureImage(imageUri);
            }
            photoDialog.dismiss();
        } else if (id == R.id.btn_cancel) {
            photoDialog.dismiss();
        } else if (id == R.id.iv_delete) {
            finish();
        } else if (id == R.id.ev_add_camera) {//添加监控
            Intent sdIntent = new Intent(this,SelectorCameraActivity.class);
            startActivityForResult(sdIntent, 10001);
        } else if (id == R.id.start_live) {
            // The checks run in order: cover, title, then device for type 0. Only the first
            // missing item is toasted, and the description and products are optional.
            liveTitle = title.getText().toString();
            if (TextUtils.isEmpty(coverUrl)) {
                showToast("请先添加封面图片");
            } else if (TextUtils.isEmpty(liveTitle)) {
                showToast("请先添加标题");
            } else if(liveType == 0 && TextUtils.isEmpty(deviceId)){
                showToast("请先选择设备");
            } else {
                String descriptionText = description.getText().toString();
                startLive(liveTitle, productIds, descriptionText);
            }
        } else if (id == R.id.tv_live_protocol) {
            startActivity(new Intent(this, BrowserActivity.class).putExtra("intent_string", ApiClient.getInstance().liveProtocolUrl));
        } else if (id == R.id.ev_related_products) {
            Intent intent = new Intent(this, SelectProductActivity.class);
            // The chosen device id and any current product ids go to the product picker. It is
            // started without asking for a result, so productIds is refreshed only by onResume
            // from this activity's intent.
            intent.putExtra("intent_bean",deviceId);
            if(productIds!=null&&productIds.size()>0){
                intent.putStringArrayListExtra("productIdList", productIds);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears productIds and rebuilds it from the "list" goods extra. When that
        // extra is absent or empty, the entry shows the other label.
        ArrayList<Goods> mAdapterList = (ArrayList<Goods>) getIntent().getSerializableExtra("list");
        productIds.clear();
        if (mAdapterList != null && mAdapterList.size() > 0) {
            for (int i = 0; i < mAdapterList.size(); i++) {
                Goods goods = mAdapterList.get(i);
                String id = goods.getId();
                productIds.add(id);
            }
            ((EntryView) viewFinder.getView(R.id.ev_related_products)).setRightText("已选择");
        }else{
            ((EntryView) viewFinder.getView(R.id.ev_related_products)).setRightText("未选择(非必选)");
        }
    }

    @Override
    protected void initData() {

    }
}
