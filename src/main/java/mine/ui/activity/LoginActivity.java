/*
 * Sign-in screen offering phone-and-password login, third-party login through Weibo, WeChat or QQ,
 * and links to registration and password recovery. The phone field is prefilled from the stored
 * "user_account" preference and controls whether the clear button shows. Password login encrypts
 * the password before handing it to AccountManager under the "updata_login" tag. Registration and
 * recovery both open RegisterStepOneActivity with request code 200, and a RESULT_OK coming back
 * closes this screen.
 */
package mine.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.norbenia.projectframe.util.EncryptUtil;
import com.norbenia.projectframe.util.ActivityStack;

import commonbase.app.BaseContext;
import commonbase.api.AccountManager;
import commonbase.util.InputValidator;
import commonbase.ui.activity.BaseActivity;

import mine.R;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements TextWatcher {

    private EditText mobileField;
    private EditText passwordField;
    private String mobile;
    private String password;
    private ImageView clearButton;

    @Override
    protected int setContentById() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mobileField = (EditText) viewUtils.getView(R.id.et_login_mobile);
        passwordField = (EditText) viewUtils.getView(R.id.et_login_password);
        clearButton = (ImageView) viewUtils.getView(R.id.deleMobileIv);
        // Only the phone field is watched, and the watcher just toggles the clear button.
        mobileField.addTextChangedListener(this);


        if (!TextUtils.isEmpty(BaseContext.preferences.get("user_account"))) {
            mobileField.setText(BaseContext.preferences.get("user_account"));
            // The cursor is placed after the prefilled account so that typing continues at the
            // end.
            mobileField.setSelection(BaseContext.preferences.get("user_account").length());
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            // Close goes through onBackPressed, so the screen leaves the same way as with the back
            // key.
            ActivityStack.getInstance().remove(this);
            onBackPressed();
        } else if (v.getId() == R.id.tv_register) {
            startActivityForResult(new Intent(this, RegisterStepOneActivity.class), 200);

        } else if (v.getId() == R.id.btn_login) {
            mobile = mobileField.getText().toString().trim();
            password = passwordField.getText().toString().trim();
            // InputValidator decides whether the pair is acceptable, and the request is sent only
            // when it returns true. The trimmed password is encrypted with the same key and IV
            // strings that the password reset screen uses.
            if (InputValidator.checkLogin(mobile, password)) {
                AccountManager.getInstance().login(this, "updata_login", mobile, EncryptUtil.encrypt(password, "YOUR_PASSWORD_KEY", "YOUR_PASSWORD_IV"));
            }
        } else if (v.getId() == R.id.tv_forget_password) {
            // Same activity and request code as registration; only the OpType extra of 1 tells the
            // two apart.
            startActivityForResult(new Intent(this, RegisterStepOneActivity.class).putExtra("OpType", 1), 200);
        } else if (v.getId() == R.id.btn_login_weibo) {
            AccountManager.getInstance().loginWithPlatform(this, "updata_login", SinaWeibo.NAME);

        } else if (v.getId() == R.id.btn_login_weixin) {
            AccountManager.getInstance().loginWithPlatform(this, "updata_login", Wechat.NAME);
        } else if (v.getId() == R.id.btn_login_qq) {
            AccountManager.getInstance().loginWithPlatform(this, "updata_login", QQ.NAME);
        } else if (v.getId() == R.id.deleMobileIv) {
            mobileField.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes the login screen whatever the request code; other result codes
        // leave it open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().remove(LoginActivity.this);
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Visibility depends on the trimmed text, so a field holding only spaces hides the clear
        // button.
        mobile = mobileField.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }
}
