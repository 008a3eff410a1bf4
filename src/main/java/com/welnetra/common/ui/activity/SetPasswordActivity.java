/*
 * Finishes a third-party login by asking for a password and registering the account. The password
 * is trimmed, checked for emptiness and by PhoneUtils.isValidPassword, and then sent with openid,
 * unionid, nickname, profile, login type, phone, code and regid from the intent and the country
 * code "86". On success the session fields are stored in frameManager, HomeActivity is opened and
 * this screen is closed. The nav-bar back icon and the back key both return to LoginActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 设置密码界面
 */
public class SetPasswordActivity extends BaseActivity {

    private EditText passwordInput;
    private CustomCheckBox showPasswordCheck;

    private void initNavBar() {
        // The back icon does not simply finish; it opens LoginActivity and passes true to
        // openActivity.
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.set_password));
        navBar.setOnNavBarClick(item -> {
            if (item == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                viewFinder.openActivity(this, LoginActivity.class, true);
            }
        });
    }

    /**
     * 切换密码显示
     */
    private void togglePasswordVisibility() {
        // A selected check box means the password is currently shown. A tap masks it when selected
        // and unmasks it otherwise, then flips the selected flag to match.
        if (showPasswordCheck.isSelected()) {
            // 隐藏密码 - 使用PasswordTransformationMethod
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            // 显示密码 - 使用HideReturnsTransformationMethod
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        showPasswordCheck.setSelected(!showPasswordCheck.isSelected());
        // Asks for a redraw so the new masking shows at once.
        passwordInput.postInvalidate();
        // Puts the caret at the end of the text after the switch, so typing goes on from the end.
        Editable editable = passwordInput.getText();
        if (editable instanceof Spannable) {
            Selection.setSelection(editable, editable.length());
        }
    }

    @Override
    protected void initView() {
        initNavBar();
        getIntent().getStringExtra("user_id");
        // Both views must be found here before any click reaches onClick, which reads them without
        // null checks.
        passwordInput = (EditText) viewFinder.getView(R.id.new_pwd);
        showPasswordCheck = (CustomCheckBox) viewFinder.getView(R.id.bind_pwd_hidden_iv);
        viewFinder.setClickListener(R.id.bind_pwd_hidden_iv, this);
        viewFinder.setClickListener(R.id.bind_done, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_pwd_hidden_iv) {
            // 切换密码显示/隐藏状态
            togglePasswordVisibility();

        } else if (id == R.id.bind_done) {
            //完成
            String pwd = passwordInput.getText().toString().trim();
            // A blank or whitespace-only entry is rejected before the format check, each with its
            // own message.
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }
            if (!PhoneUtils.isValidPassword(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_error));
                return;
            }
            Intent intent = getIntent();
            // Binds the third-party login to the phone with this password and logs in, as
            // BindingMobileActivity does with the same request.
            ApiClient.getInstance().registerAccount("SetPasswordActivity", intent.getStringExtra("openid"),
                    intent.getStringExtra("unionid"),
                    intent.getStringExtra("nickName"),
                    intent.getStringExtra("profile"),
                    intent.getStringExtra("loginType"),
                    intent.getStringExtra("phone"),
                    intent.getStringExtra("code"), pwd,
                    intent.getStringExtra("regid"), "86", null, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                        // Any non-success code only shows its message and leaves the user on this
                        // screen to retry.
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {
                            // Called with code 2 and the new user id before the session values are
                            // stored.
                            BaseContext.instance.onTaskError(2, MapUtils.getString(result.getResultMap(), "user_id"));
                            // Response fields are stored under keys of the same name, except that
                            // "username" is stored as "mobile".
                            ProjectContext.frameManager.putString("token", MapUtils.getString(result.getResultMap(), "token"));
                            ProjectContext.frameManager.putString("user_id", MapUtils.getString(result.getResultMap(), "user_id"));
                            ProjectContext.frameManager.putString("mobile", MapUtils.getString(result.getResultMap(), "username"));
                            ProjectContext.frameManager.putString("nickname", MapUtils.getString(result.getResultMap(), "nickname"));
                            ProjectContext.frameManager.putString("profile", MapUtils.getString(result.getResultMap(), "profile"));
                            ProjectContext.frameManager.putString("auth", MapUtils.getString(result.getResultMap(), "auth"));
                            // finish removes this screen so back from Home does not return to the
                            // password form.
                            viewFinder.startActivity(this, HomeActivity.class);
                            finish();
                        } else {
                            showToast(resultCode.getMessage());
                        }
                    }));
        }
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        // Pans the window so the focused field stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens LoginActivity and then still passes the event to super, so the
        // default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewFinder.openActivity(this, LoginActivity.class, true);
        }
        return super.onKeyDown(keyCode, event);
    }
}
