/*
 * Lets the user enter a lock password with a show or hide toggle. Back finishes this screen, and
 * the home icon uses ActivityStack to finish every activity except HomeActivity. In onClick, a
 * tv_next tap trims the input and toasts when it is empty or not exactly six characters long.
 */
package com.welnetra.common.ui.activity;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class SettingLockPwdActivity extends BaseActivity {

    private EditText passwordInput;
    private CustomCheckBox showPasswordCheck;

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // Unlike the other settings screens, the right slot here holds a home icon.
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.set_password));
        navBar.setOnNavBarClick(item -> {
            if (item == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (item == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // Returns straight to HomeActivity by closing everything stacked above it.
                ActivityStack.getInstance().finishOthers(HomeActivity.class);
            }
        });
    }

    /**
     * 切换密码显示
     */
    private void togglePasswordVisibility() {
        // The selected flag means the password is shown. Each tap switches the masking to the
        // opposite state and then flips the flag.
        if (showPasswordCheck.isSelected()) {
            // 隐藏密码 - 使用PasswordTransformationMethod
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            // 显示密码 - 使用HideReturnsTransformationMethod
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        showPasswordCheck.setSelected(!showPasswordCheck.isSelected());
        passwordInput.postInvalidate();
        // Puts the caret at the end after the masking change.
        Editable editable = passwordInput.getText();
        if (editable instanceof Spannable) {
            Selection.setSelection(editable, editable.length());
        }
    }

    @Override
    protected void initView() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.initNavBar();
        showPasswordCheck = (CustomCheckBox) viewFinder.getView(R.id.bind_pwd_hidden_iv);
        // Fetches the field and the toggle used by onClick and togglePasswordVisibility.
        passwordInput = (EditText) viewFinder.getView(R.id.new_pwd);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_lock_pwd;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_pwd_hidden_iv) {
            // 切换密码显示/隐藏状态
            togglePasswordVisibility();

        } else if (id == R.id.tv_next) {
            // Trimmed before checking, so leading or trailing spaces do not count toward the six
            // characters.
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                showToast("请先为门锁设置密码");
                return;
            }
            // Length is checked after emptiness, so an empty entry gets only the first message.
            if (password.length() != 6) {
                showToast("设置门锁的密码必须是6位");
            }
        }
    }
}
