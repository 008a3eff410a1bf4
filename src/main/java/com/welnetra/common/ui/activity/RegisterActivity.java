/*
 * Registers an account from a phone number, a password, an SMS code and an optional invite code,
 * all on one screen. onClick reads and trims the three text fields on every click, then dispatches
 * by view id. Register runs the checks and then calls register. Send-code checks the phone, starts
 * a 60 s countdown and requests an SMS. The remaining ids toggle password visibility or open
 * BrowserActivity or SelectCountryActivity. countryCode starts at "86" and is replaced by the
 * country picker's result. It is sent with both requests and decides whether the phone-format
 * check applies. After a successful registration the phone number is saved under "user_account"
 * and the screen closes.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.SendCodeTimer;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class RegisterActivity extends BaseActivity {
    public static final String TAG = RegisterActivity.class.getName();
    /**
     * Countdown shown on the send-code view after a code request; created once in initView and
     * restarted on each request.
     */
    private SendCodeTimer countDownTimer;
    private EditText userEdit, pwdEdit, codeEdit;
    private String phone, password, code;
    private TextView sendCodeView;
    private CommonNavBar navBar;
    private CustomCheckBox pwdHiddenCheckBox;
    /**
     * Dial code without the "+". The phone-format check runs only while this equals "86".
     */
    private String countryCode = "86";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.register));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        initNavBar();
        codeEdit = (EditText) viewFinder.getView(R.id.code_edt);
        userEdit = (EditText) viewFinder.getView(R.id.register_User);
        pwdEdit = (EditText) viewFinder.getView(R.id.register_Pwd);
        pwdHiddenCheckBox = (CustomCheckBox) viewFinder.getView(R.id.register_pwd_hidden_iv);
        sendCodeView = (TextView) viewFinder.getView(R.id.register_send_code_tv);
        // 60000 ms total with a 1000 ms tick gives 60 one-second steps.
        countDownTimer = new SendCodeTimer(60000, 1000, sendCodeView);
        ((EntryView) viewFinder.getView(R.id.ev_invite_code)).setInputType(InputType.TYPE_CLASS_NUMBER);
        bindClickListeners();
    }


    private void bindClickListeners() {
        viewFinder.setOnClickListener(R.id.register_pwd_hidden_iv, this);
        viewFinder.setOnClickListener(R.id.register_send_code_tv, this);
        viewFinder.setOnClickListener(R.id.register, this);
        viewFinder.setOnClickListener(R.id.user_agreement, this);
        viewFinder.setOnClickListener(R.id.country_code, this);
        viewFinder.setOnClickListener(R.id.privacy_policy, this);
        viewFinder.setOnClickListener(R.id.tv_help, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code 111, not the request code, so the country picker must finish
        // with 111. The label gets a "+" prefix, for example "44" is shown as "+44".
        if (resultCode == 111) {
            if (data != null) {
                countryCode = data.getStringExtra("Code");
                viewFinder.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read on every click, even for ids that do not use these values.
        password = pwdEdit.getText().toString().trim();
        phone = userEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        // Checks run in this order: empty phone, empty password, phone format (only for "86"),
        // password rule, empty code. The first failure shows a toast and stops. For example, with
        // countryCode "1" any non-empty phone passes on to the password checks.
        if (id == R.id.register) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_pwd_null));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }
            if (countryCode.equals("86") && !PhoneUtils.isPhoneNumber(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            if (!PhoneUtils.isValidPassword(password)) {
                ToastUtils.show(getResources().getString(R.string.pwd_error));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(getResources().getString(R.string.code));
                return;
            }
            // The invite code is passed as read, including when empty.
            String inviteCode = ((EntryView) viewFinder.getView(R.id.ev_invite_code)).getEditText();
            register(phone, password, code, inviteCode);
        } else if (id == R.id.register_send_code_tv) {
            if (TextUtils.isEmpty(phone)) {
                showToast(getResources().getString(R.string.phone_null));
                return;
            }
            if (countryCode.equals("86") && !PhoneUtils.isPhoneNumber(phone)) {
                showToast(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            // The countdown starts before the request is sent and runs whatever the server
            // answers.
            countDownTimer.start();
            sendVerifyCode(phone);
        } else if (id == R.id.register_pwd_hidden_iv) {
            togglePasswordVisibility();
        } else if (id == R.id.user_agreement) {
            Intent intent = new Intent(this, BrowserActivity.class);
            // "?l=en-us" is appended only when the device language is "en"; otherwise the base URL
            // is used as is. The policy and help links below follow the same rule.
            String s = ApiClient.getInstance().agreeUserHtmlUrl + (!AndroidUtils.getLanguage().equals("en") ? "" : "?l=en-us");
            intent.putExtra("intent_string", s);
            startActivity(intent);
        } else if (id == R.id.country_code) {
            Intent intent = new Intent(RegisterActivity.this, SelectCountryActivity.class);
            // Request code 111 is the same number onActivityResult checks as the result code.
            startActivityForResult(intent, 111);
        } else if (id == R.id.privacy_policy) {
            Intent intent = new Intent(this, BrowserActivity.class);
            String s = ApiClient.getInstance().privacyHtmlUrl + (!AndroidUtils.getLanguage().equals("en") ? "" : "?l=en-us");
            intent.putExtra("intent_string", s);
            startActivity(intent);
        } else if (id == R.id.tv_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            String s = ApiClient.getInstance().passwordHelpHtmlUrl + (!AndroidUtils.getLanguage().equals("en") ? "" : "?l=en-us");
            intent.putExtra("intent_string", s);
            startActivity(intent);
        }
    }

    /**
     * A selected checkbox means the password is currently readable: that case switches to masked
     * text, the other to plain text. The flag is then flipped, and the cursor is put back at the
     * end of the text.
     */
    private void togglePasswordVisibility() {
        if (pwdHiddenCheckBox.isSelected()) {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        pwdHiddenCheckBox.setSelected(!pwdHiddenCheckBox.isSelected());
        pwdEdit.postInvalidate();
        Editable spanText = pwdEdit.getText();
        if (spanText instanceof Spannable) {
            Selection.setSelection(spanText, spanText.length());
        }
    }

    private void sendVerifyCode(String phone) {
        registerMediaListener();
        ApiClient.getInstance().sendSmsCode(TAG, phone, countryCode, entity -> {
            ApiClient.getInstance().parseResult(entity, resultCode -> {
                // Playback stops as soon as a result arrives, in both the success and the failure
                // branch.
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    // Both outcomes show the server's message, through different toast helpers.
                    showToast(resultCode.getMessage());
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });

        });
    }


    private void register(String phone, String password, String code, String inviteCode) {
        registerMediaListener();
        ApiClient.getInstance().registerWithCode("Register", phone, password, code, countryCode, inviteCode, entity -> {
            ApiClient.getInstance().parseResult(entity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    // The phone number is saved for later use before the screen closes.
                    ProjectContext.frameManager.putString("user_account", phone);

                    showToast(resultCode.getMessage());
                    finish();

                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    protected void initData() {

    }
}
