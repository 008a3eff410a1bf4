/*
 * Sets a new password for an account whose mobile number and verify code arrive as the intent
 * extras "mobile" and "intent_string". The submit button turns on once both password fields hold
 * text. Submitting validates the fields with checkInput, then sends the mobile number, code,
 * password and country code "86" through ApiClient.registerUser. On success the mobile number is
 * saved as "user_account" and the login screen opens in place of this one.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.IconTextField;

public class ForgetPasswordActivity extends BaseActivity implements TextWatcher {

    public static final String TAG = ForgetPasswordActivity.class.getName();

    private CommonNavBar navBar;

    private String mobile;
    private String verifyCode;
    private IconTextField pwdField;
    private IconTextField repwdField;
    private TextView submitButton;
    private String password;
    private String repassword;


    /**
     * Fills the password and repassword fields as a side effect, and submitReset then reads them.
     * After trimming, the password must be 6 to 32 characters, so "abc12" (5 characters) or a
     * 33-character entry fails with the same toast.
     */
    private boolean checkInput() {
        password = pwdField.getEdit().getText().toString().trim();
        if ((password.length() == 0)
                || (password.length() < 6)
                || (password.length() > 32)) {
            showToast(getString(R.string.Please_enter_the_correct_digits_password));
            return false;
        }
        if (PhoneUtils.containsChinese(password)) {// 如果是中文字符
            showToast(getString(R.string.Password_cannot_contain_in_Chinese));
            return false;
        }
        repassword = repwdField.getEdit().getText().toString().trim();
        if (repassword.length() == 0) {
            String repwdHint = repwdField.getEdit().getHint().toString();
            // The toast names the empty field using its own hint text, formatted into input_tips.
            showToast(getString(R.string.input_tips, repwdHint));
            return false;
        }
        if (!password.equals(repassword)) {
            showToast(getString(R.string.input_pwd_tips));
            return false;
        }
        return true;
    }

    private void submitReset() {
        registerMediaListener();
        // The country code is fixed to "86" here, whatever the number.
        ApiClient.getInstance().registerUser(TAG, mobile, verifyCode, password, "86", entity ->
                ApiClient.getInstance().deliverResult(entity, result -> {
                    // stopPlayback and the message toast run for every outcome; only SUCCESS moves
                    // on.
                    stopPlayback();
                    showToast(result.getMessage());
                    if (result == ApiResult.ResultCode.SUCCESS) {
                        ProjectContext.frameManager.put("user_account", mobile);
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                    }
                }));
    }

    private void initNavBar() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.title_forget_pwd));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }


    @Override
    protected void initData() {
        mobile = getIntent().getStringExtra("mobile");
        verifyCode = getIntent().getStringExtra("intent_string");
    }

    @Override
    protected void initView() {
        initNavBar();
        pwdField = viewFinder.getView(R.id.iconText_pwd);
        repwdField = viewFinder.getView(R.id.iconText_repwd);
        submitButton = viewFinder.getView(R.id.btn_submit);
        pwdField.getEdit().addTextChangedListener(this);
        repwdField.getEdit().addTextChangedListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_submit) {
            if (!checkInput()) return;
            // Both fields were just checked to be equal, so this does not change the value sent.
            password = repassword;
            submitReset();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses untrimmed lengths, so fields holding only spaces turn the button on and are then
        // rejected by checkInput.
        submitButton.setEnabled((pwdField.getEdit().getText().length() > 0)
                && (repwdField.getEdit().getText().length() > 0));
    }
}
