package commonbase.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Window;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.norbenia.projectframe.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.lanmenex.commonbase.R;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.DialogHelper;

import java.io.File;

/**
 * 描述：BaseActivity
 * The older screens' base, on the main version's BaseActivity, so that the
 * main widgets and managers (players, web view, login check) take the older screens as they are.
 */
public abstract class BaseActivity extends com.welnetra.common.ui.activity.BaseActivity implements NetRequest.NetCallback {


    /**
     * 吐司
     *
     * @param s 提示文字
     */
    public void toast(String s) {
        ToastUtils.show(s);
    }

    /**
     * 吐司
     *
     * @param id 文字资源id
     */
    public void toast(int id) {
        ToastUtils.show(id);
    }

    @Override
    protected void setContentViewAfter() {
        // Calls super first so the base setup still runs; subclasses overriding this hook must
        // call super to keep the status bar color.
        super.setContentViewAfter();
        //设置状态栏颜色
        changeStatusBarColor(R.color.colorStateBarBg);
    }

    public void changeStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(BaseContext.instance.getResources().getColor(color));
        }
    }


    /**
     * The answer to a request that this screen was passed to as its callback (and, as onNetResult,
     * each entity sent through the app context), under the older screens' name.
     */
    public void onDateReturn(NetEntity libEntity) {

    }

    @Override
    public void onNetResult(NetEntity netEntity) {
        onDateReturn(netEntity);
    }

    /**
     * @Description: 提示加载框
     */
    public void showLoding() {
        DialogHelper.getInstance().showLoading(this);
    }


    /**
     * @Description: 关闭提示框
     */
    public void closeLoding() {
        DialogHelper.getInstance().dismiss();
    }

    /**
     * 反射name的类
     *
     * @param name 类路径
     * @return 类，找不到时为null
     */
    public Class getClass(String name) {
        // Returns null when the class cannot be found, so callers must check the result. This
        // overload takes a String and is separate from the no-arg getClass() used below.
        Class nClass = null;
        try {
            nClass = Class.forName(name);
        } catch (ClassNotFoundException e) {
            LogUtils.logFailure(e);
        }
        return nClass;
    }


    // The older live/mall/mine screens' photo steps: pick from the album (result 65281), take one
    // with the camera into photoUri (65282), then crop into cropPath (the caller's request code).
    public Uri photoUri;
    public String photoPath;
    public String cropPath;

    public void systemPhoto() {
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 65281);
    }

    /** callback hears FAIL when no camera app can take the photo. */
    public void cameraPhoto(ApiResult.ResultCallback callback) {
        photoPath = new File(getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg").getPath();
        photoUri = Uri.fromFile(new File(photoPath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        if (intent.resolveActivity(getPackageManager()) == null) {
            callback.onResult(ApiResult.ResultCode.FAIL.setMessage("No camera"));
            return;
        }
        startActivityForResult(intent, 65282);
    }

    public void cropImageUri(Uri uri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        cropPath = new File(getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg").getPath();
        startActivityForResult(new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*")
                .putExtra("crop", "true").putExtra("aspectX", aspectX).putExtra("aspectY", aspectY)
                .putExtra("outputX", outputX).putExtra("outputY", outputY)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath))), requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Uses the runtime subclass name, so each concrete screen is tracked as its own page.
        // onPageEnd in onPause uses the same name so the two calls pair up.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getName());
    }


}
