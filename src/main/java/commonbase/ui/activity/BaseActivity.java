package commonbase.ui.activity;

import android.os.Build;
import android.view.Window;

import com.norbenia.projectframe.base.Bean.LibEntity;
import com.norbenia.projectframe.base.ProjectActivity;
import com.norbenia.projectframe.util.MsgUtil;
import com.norbenia.projectframe.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanmenex.commonbase.R;

import commonbase.app.BaseContext;
import commonbase.dialog.LoadingDialog;

/**
 * 描述：BaseActivity
 */
public abstract class BaseActivity extends ProjectActivity {


    /**
     * 吐司
     *
     * @param s 提示文字
     */
    public void toast(String s) {
        ToastUtil.show(s);
    }

    /**
     * 吐司
     *
     * @param id 文字资源id
     */
    public void toast(int id) {
        ToastUtil.show(id);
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
            window.setStatusBarColor(BaseContext.instance.getColor(color));
        }
    }


    @Override
    public void onDateReturn(LibEntity libEntity) {

    }

    /**
     * @Description: 提示加载框
     */
    public void showLoding() {
        LoadingDialog.getInstance().show(this);
    }


    /**
     * @Description: 关闭提示框
     */
    public void closeLoding() {
        LoadingDialog.getInstance().dismiss();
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
            MsgUtil.printException(e);
        }
        return nClass;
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
