/*
 * Base class for the app's activities, built on ProjectActivity. onCreate registers a receiver
 * that unbinds the camera service when the home key closes system dialogs, and onDestroy
 * unregisters it. Subclasses get shared helpers: a loading dialog opened by registerMediaListener
 * and closed by stopPlayback (also closed in every onPause), toasts, an IM login driven by
 * fetchUserSig, and an avatar flow that builds file paths, launches the camera or gallery, and
 * resumes the camera launch after the permission result. Analytics pause and resume calls are made
 * in onPause and onResume.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norbenia.projectframe.base.ProjectActivity;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.base.DataCallback;
import com.welnetra.common.bean.MessageEvent;
import com.welnetra.common.service.CameraActiveService;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 所有Activity的基类<br>
 */
public abstract class BaseActivity extends ProjectActivity implements DataCallback {
    /**
     * Set when the service connects through cameraServiceConnection.
     */
    private CameraActiveService cameraService;

    // 权限请求代码
    private int permissionRequestCode = 1;

    /**
     * Guards unbindCameraService, so unbindService runs only while this flag is true.
     */
    private boolean isServiceBound;


    // 拍摄图片的Uri
    public Uri imageUri;
    // 剪切后的图片文件
    public File imageFile;
    // 剪切的图片的保存路径
    public String cropImagePath;
    // 剪切图片的文件名
    public String cropFileName;
    // 头像存放路径
    public String avatarDir = "";

    /**
     * Share API handle obtained in onCreate for subclasses to use.
     */
    public UMShareAPI shareApi;

    /**
     * Holds the last dialog built by showPhotoDialog so subclasses can dismiss it.
     */
    public Dialog photoDialog;

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.alpha);
    }

    /**
     * The argument is a colour resource id resolved through getResources; below API 21 this method
     * changes nothing.
     */
    public void setStatusBarColor(int color) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
        }
    }

    /**
     * Asks the server for a user signature, then logs into the IM SDK with the stored "user_id". A
     * FAIL result only shows its message, and other result codes are ignored.
     */
    public void fetchUserSig() {
        String api = "getUserSig";
        ApiClient.getInstance().fetchChannels(api, entity -> ApiClient.getInstance().checkResult(entity, resultCode -> {
            switch (resultCode) {
                case SUCCESS:
                    String sig = MapUtils.getString(entity.getResultMap(), "sig");
                    imLogin(ProjectContext.frameManager.getString("user_id"), sig);
                    break;

                case FAIL:

                    showToast(resultCode.getMessage());

                    break;
            }
        }));
    }

    /**
     * Success is sent on as "LOGIN_SUCC". Of the errors, only code 7501 is sent on, as
     * "LOGIN_ERR"; all others are only logged.
     */
    private void imLogin(String userId, String sig) {
        TIMManager.getInstance().login(userId, sig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e("LiveRoomActivity", "code =" + i + "| desc =" + s);
                if (i == 7501) {
                    Log.e("LiveRoomActivity", "重新登录失败错误码：7501");
                    notifyLoginResult("LOGIN_ERR");
                }
            }

            @Override
            public void onSuccess() {
                Log.e("LiveRoomActivity", "登录成功");
                notifyLoginResult("LOGIN_SUCC");
            }
        });
    }

    // 关闭加载对话框
    public void stopPlayback() {
        // Closes both the helper's dialog and the framework's loading dialog, so it works
        // whichever one is showing.
        DialogHelper.getInstance().dismissDialog();
        dismissLoadingDialog();
    }

    public void prepareImageFiles() {
        // One timestamp, accurate to the second, names both files. At 14:05:09 the original and
        // the cropped file share the same 14-digit stamp, and two calls within the same second
        // produce the same names.
        String dateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());

        String cameraFileName = "pic_origin_" + dateString + ".jpg";

        cropFileName = "pic_after_crop_" + dateString + ".jpg";
        // The crop path is plain string concatenation, so avatarDir must end with a separator; the
        // camera file below uses File(parent, child), which adds one.
        cropImagePath = avatarDir + cropFileName;
        imageFile = new File(cropImagePath);
        imageUri = Uri.fromFile(new File(avatarDir, cameraFileName));
    }

    public void initAvatarPath() {
        // The directory must be resolved first, because prepareImageFiles builds every path from
        // avatarDir.
        avatarDir = FileUtils.getFilePath("avatar");
        prepareImageFiles();
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void pickImageFromGallery() {
        Intent pictureIntent = new Intent(Intent.ACTION_PICK, null);
        pictureIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2050 marks a gallery result in onActivityResult; captureImage uses 2049.
        startActivityForResult(pictureIntent, 2050);
    }

    // 显示加载对话框
    public void registerMediaListener() {
        // Pair each call with stopPlayback, which onPause also calls.
        DialogHelper.getInstance().showLoadingDialog(this);

    }

    public void showPhotoDialog() {
        photoDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        photoDialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The sheet spans the screen width minus 16dp and sits 8dp above the bottom edge; the cast
        // works because setContentView has already given the view layout params.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(this, 16f);
        layoutParams.bottomMargin = DensityUtils.dp2px(this, 8f);
        view.setLayoutParams(layoutParams);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.getWindow().setGravity(Gravity.BOTTOM);
        photoDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        photoDialog.show();
    }

    public void captureImage(Uri photoUri) {
        // 启动相机程序
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to photoUri, and the result comes back with request
        // code 2049.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, 2049);
    }

    /**
     * 解绑设备连接服务
     */
    public void unbindCameraService() {
        if (isServiceBound) {
            unbindService(cameraServiceConnection);
            isServiceBound = false;
        }
    }

    /**
     * On connect, keeps the service taken from its LocalBinder; a disconnect leaves the last
     * reference in place.
     */
    public ServiceConnection cameraServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cameraService = ((CameraActiveService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public void showToastRes(int stringRes) {
        ToastUtils.show(stringRes);
    }

    public void showToast(String message) {
        ToastUtils.show(message);
    }

    public void logMessage(String msg) {
        LogUtils.d(getClass().getName() + ":" + msg);
    }

    private HomeKeyReceiver homeKeyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getClass().getSimpleName();
        registerHomeKeyReceiver();

        shareApi = UMShareAPI.get(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try block stops a failing unregister from breaking destruction; the exception is
        // only printed.
        if (homeKeyReceiver != null) {
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see it rather than the one that first
        // launched the activity.
        this.setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);

        // Any loading dialog is closed and the keyboard hidden whenever the activity leaves the
        // foreground.
        stopPlayback();

        AndroidUtils.hideSoftInput(this);

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here. If the first permission is granted, the paths are
        // prepared and the camera launched; an empty results array counts as a refusal and shows a
        // long toast.
        if (requestCode == permissionRequestCode) {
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
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, a touch that no view consumed hides the soft keyboard and returns
        // that call's result instead of the default handling.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
        return super.onTouchEvent(event);
    }


    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This broadcast also fires for other reasons, so the service is unbound only when the
            // reason is "homekey".
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    && "homekey".equals(intent
                    .getStringExtra("reason"))) {
                unbindCameraService();
            }
        }
    }

    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    /**
     * Wraps the outcome in a NetEntity whose only payload is the task id, and sends it through
     * BaseContext.
     */
    private void notifyLoginResult(String taskId) {
        NetEntity<String> result = new NetEntity<>();
        result.setTaskId(taskId);
        BaseContext.instance.sendNetEntity(result);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDataReceived(MessageEvent event) {

    }

    /**
     * Looks up the platform's status_bar_height dimension by name; if the lookup finds nothing it
     * returns 0, and getDimensionPixelSize then throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }
}
