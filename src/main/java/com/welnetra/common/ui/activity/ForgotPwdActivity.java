/*
 * Resets a forgotten password from a phone number, an SMS verify code and a new password typed on
 * this screen. Tapping send code checks the number, starts a 60 second countdown on the send label
 * and requests the SMS. Tapping done runs submit, which validates the input and then calls
 * ApiClient.registerUser with the chosen country code. The country code starts at "86" and is
 * replaced by the answer from SelectCountryActivity. A help entry opens the password help page in
 * BrowserActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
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
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.SendCodeTimer;
import com.welnetra.common.widget.CommonNavBar;

public class ForgotPwdActivity extends BaseActivity {

    public static final String TAG = ForgotPwdActivity.class.getName();
    /**
     * Sent with both the SMS request and the reset request, and it also decides whether the phone
     * format is checked.
     */
    private String countryCode = "86";
    private String phone;
    private String code;
    private EditText pwdEdit;
    private TextView sendCodeTv;
    private SendCodeTimer countDownTimer;
    /**
     * Checks run in order: empty phone, empty code, phone format, then password. The first failure
     * shows its toast and stops. The phone format check here applies only to country code "86".
     */
    private void submit() {
        String newPassword = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(getResources().getString(R.string.phone_pwd_null));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(getResources().getString(R.string.code));
            return;
        }
        if (countryCode.equals("86") && !PhoneUtils.isPhoneValid(phone)) {
            showToast(getResources().getString(R.string.phone_fomat_error));
            return;
        }
        if (!PhoneUtils.isPasswordValid(newPassword)) {
            showToast(getResources().getString(R.string.pwd_error));
            return;
        }
        resetPassword(phone, code, newPassword);
    }

    private void resetPassword(String phone, String code, String newPassword) {
        // Unlike the SMS send, a successful reset closes this screen; a failed one only shows the
        // server message.
        registerMediaListener();
        ApiClient.getInstance().registerUser(TAG, phone, code, newPassword, countryCode, entity ->
                ApiClient.getInstance().deliverResult(entity, result -> {
                    stopPlayback();
                    showToast(result.getMessage());
                    if (result == ApiResult.ResultCode.SUCCESS) {
                        finish();
                    }
                }));
    }

    private void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.forgot_reset_pwd));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    private void sendVerifyCode(String phone) {
        registerMediaListener();
        // Only stopPlayback and the result message follow; the countdown is already running
        // whatever the outcome.
        ApiClient.getInstance().sendSmsCode(TAG, phone, countryCode, entity -> ApiClient.getInstance().deliverResult(entity, result -> {
            stopPlayback();
            showToast(result.getMessage());
        }));
    }

    private void togglePasswordVisible() {
        // Selected means the text is shown, so it is masked again and the flag flipped; the first
        // call, with the box unselected, reveals the text.
        if (hiddenCheckBox.isSelected()) {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        hiddenCheckBox.setSelected(!hiddenCheckBox.isSelected());
        pwdEdit.postInvalidate();
        // Moves the cursor to the end of the text after the display change, so typing carries on
        // after the last character.
        Editable editable = pwdEdit.getText();
        if (editable instanceof Spannable) {
            Spannable spanText = (Spannable) editable;
            Selection.setSelection(spanText, editable.length());
        }
    }

    private CustomCheckBox hiddenCheckBox;
    
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
        sendCodeTv = viewFinder.getView(R.id.forgot_send_code_tv);
        // Counts down 60000 ms in 1000 ms steps, which is 60 ticks, on the send label.
        countDownTimer = new SendCodeTimer(60000, 1000, sendCodeTv);
        viewFinder.setClickListener(R.id.country_code, this);
        viewFinder.setClickListener(R.id.tv_help, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_pwd;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's answer is taken by its result code 111, not by the request code, and needs
        // data; the label shows it with a leading "+", so "44" becomes "+44".
        if (resultCode == 111 && data != null) {
            countryCode = data.getStringExtra("Code");
            viewFinder.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
        }
    }

    @Override
    public void onClick(View view) {
        // Phone, code and the password views are read again on every click, so submit and the
        // toggle always see current text; pwdEdit and hiddenCheckBox stay null until the first
        // click.
        phone = viewFinder.getText(R.id.forgot_phone_edt).toString();
        code = viewFinder.getText(R.id.code_edt).toString();
        pwdEdit = viewFinder.getView(R.id.new_pwd);
        hiddenCheckBox = viewFinder.getView(R.id.forgot_pwd_hidden_iv);
        hiddenCheckBox.setOnClickListener(this);
        int vId = view.getId();
        if (vId == R.id.forgot_send_code_tv) {
            if (TextUtils.isEmpty(phone)) {
                showToast(getResources().getString(R.string.phone_null));
                return;
            }
            if (countryCode.equals("86")) {
                if (!PhoneUtils.isPhoneValid(phone)) {
                    ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                    return;
                }
            }
            // The countdown starts before the request is sent, so it runs even if sending fails.
            countDownTimer.start();
            sendVerifyCode(phone);
        } else if (vId == R.id.forgot_done) {
            submit();
        } else if (vId == R.id.forgot_pwd_hidden_iv) {
            togglePasswordVisible();
        } else if (vId == R.id.country_code) {
            Intent intent = new Intent(this, SelectCountryActivity.class);
            startActivityForResult(intent, 111);
        } else if (vId == R.id.tv_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            // Adds "?l=en-us" to the help address only when the device language is "en"; other
            // languages get the bare address.
            intent.putExtra("intent_string",ApiClient.getInstance().passwordHelpHtmlUrl + (AndroidUtils.getLanguage().equals("en") ? "?l=en-us":""));
            startActivity(intent);
        }
    }
}
