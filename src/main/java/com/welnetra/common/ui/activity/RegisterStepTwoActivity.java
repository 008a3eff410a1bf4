/*
 * Second step of sign-up: collects a password and its confirmation for the mobile number passed in
 * from the previous screen, checks them and sends a registration request. Both fields share one
 * text watcher, which enables the register button only while both hold text. A click on the button
 * runs checkInput and then register. On success, register's callback stores the account and opens
 * LoginActivity. The nav bar's back icon closes the screen, and the two agreement links open a
 * browser page.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.IconTextField;

public class RegisterStepTwoActivity extends BaseActivity implements TextWatcher, ApiResult.ResultCallback {

    private IconTextField passwordField;
    private IconTextField rePasswordField;
    private Button registerButton;
    private CommonNavBar navBar;
    /**
     * mobile and intentString come from the launching intent and go unchanged to the registration
     * call; password and rePassword are filled by checkInput.
     */
    private String mobile, password, rePassword, intentString;

    @Override
    protected void initData() {
        mobile = getIntent().getStringExtra("mobile");//获取上一个界面输入框的手机号
        intentString = getIntent().getStringExtra("intent_string");//获取入口
    }

    @Override
    protected void initView() {
        initNavBar();
        passwordField = (IconTextField) viewFinder.getView(R.id.iconText_pwd);
        rePasswordField = (IconTextField) viewFinder.getView(R.id.iconText_repwd);
        registerButton = (Button) viewFinder.getView(R.id.btn_reg);
        // The activity itself watches both edit fields, so afterTextChanged runs whenever either
        // one changes.
        passwordField.getEdit().addTextChangedListener(this);
        rePasswordField.getEdit().addTextChangedListener(this);
        viewFinder.setOnClickListener(R.id.user_agreement,this);//用户服务协议
        viewFinder.setOnClickListener(R.id.privacy_policy,this);//隐私政策

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_step_two;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        // ADJUST_PAN pans the window to keep the focused field visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // A zero right icon leaves only the back icon and the title; only LEFT_FIRST is handled,
        // and it closes the screen.
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.register));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    public void onResult(ApiResult.ResultCode result) {
        // Every result code, success or not, leads to the login screen and closes this one.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is enabled only while both fields are non-empty; typing a password while the
        // confirmation is still empty keeps it disabled. Length and match rules are checked later,
        // in checkInput.
        registerButton.setEnabled(passwordField.getEdit().getText().length() > 0 && rePasswordField.getEdit().getText().length() > 0);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reg) {
            if (checkInput()) {
                // checkInput has already confirmed that the two entries are equal, so the
                // confirmation value is sent as the password.
                String pwd = rePassword;
                password = rePassword;
                register(mobile, pwd,intentString,"");
            }
        }else if(v.getId() == R.id.tv_register_protocol){//用户服务协议
            startActivity(new Intent(this,BrowserActivity.class).putExtra("intent_string",ApiClient.getInstance().agreeUserHtmlUrl));
        }else if(v.getId() == R.id.user_agreement){ // 用户协议
            Intent i = new Intent(this, BrowserActivity.class);
            // When the app language is "en", "?l=en-us" is appended to the page address; otherwise
            // the address is opened as is.
            i.putExtra("intent_string",ApiClient.getInstance().agreeUserHtmlUrl+(AndroidUtils.getLanguage().equals("en")?"?l=en-us":""));
            startActivity(i);
        }else if(v.getId() == R.id.privacy_policy){ // 隐私政策
            Intent i = new Intent(this, BrowserActivity.class);
            i.putExtra("intent_string",ApiClient.getInstance().agreePrivacyHtmlUrl+(AndroidUtils.getLanguage().equals("en")?"?l=en-us":""));
            startActivity(i);
        }
    }

    /**
     * Returns true only when the password has 6 to 32 characters and no Chinese characters, and
     * the confirmation is non-empty and equal to it. The first failure shows its own toast and
     * stops the checks: a 5-character entry fails the length test, while a 32-character one passes
     * it.
     */
    private boolean checkInput() {
        password = passwordField.getEdit().getText().toString();
        if (password.length() == 0 || password.length() < 6 || password.length() > 32) {
            showToast(getString(R.string.Please_enter_the_correct_digits_password));
            return false;
        }else if (PhoneUtils.containsChinese(password)) {//判断是否含有中文汉字
            showToast(getString(R.string.Password_cannot_contain_in_Chinese));
            return false;
        }
        rePassword = rePasswordField.getEdit().getText().toString();
        if (rePassword.length() == 0) {
            // The toast text is built from the confirmation field's own hint.
            showToast(getString(R.string.input_tips,rePasswordField.getEdit().getHint().toString()));
            return false;
        }
        if (!password.equals(rePassword)) {
            showToast(getString(R.string.input_pwd_tips));
            return false;
        }
        return true;
    }

    private void register(String account, String pwd,String intentString,String countries_code) {
        // registerMediaListener here is paired with the stopPlayback call at the start of the
        // result callback.
        registerMediaListener();
        // countries_code arrives from onClick as an empty string. The server message is shown for
        // every outcome, but the account is saved under "user_account" and the login screen opened
        // only on SUCCESS.
        ApiClient.getInstance().registerWithCode("Register", account, pwd,intentString,"86",countries_code, entity -> {
            ApiClient.getInstance().deliverResult(entity, result -> {
                stopPlayback();
                showToast(result.getMessage());
                if (result == ApiResult.ResultCode.SUCCESS) {
                    ProjectContext.frameManager.putString("user_account", account);
                    startActivity(new Intent(RegisterStepTwoActivity.this,LoginActivity.class));
                    finish();
                }

            });
        });
    }
}
