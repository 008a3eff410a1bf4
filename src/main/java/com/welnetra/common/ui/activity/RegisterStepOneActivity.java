/*
 * First step of a phone-code flow used for registration (opType 2) or password reset (opType 1).
 * initData reads which one from the "OpType" extra. The send-code action requests an SMS for the
 * fixed country "86" and starts a 60 s countdown. The next action verifies the code with the
 * server. On success it opens RegisterStepTwoActivity or ForgetPasswordActivity, passing the phone
 * as "mobile" and the code as "intent_string". The class watches both text fields and enables the
 * next button only while both are non-empty.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.LoginValidator;
import com.welnetra.common.util.SendCodeTimer;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.IconTextField;

public class RegisterStepOneActivity extends BaseActivity implements TextWatcher {
    public static final String TAG = RegisterStepOneActivity.class.getName();
    private EditText codeEdit;
    private SendCodeTimer countDownTimer;
    private TextView sendCodeView, tipsView;
    private Button nextButton;
    private String phone, code;
    private CommonNavBar navBar;
    private IconTextField phoneField;
    // 2 = register, 1 = reset a forgotten password
    private int opType = 2;

    public RegisterStepOneActivity() {
        new Handler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_step_one;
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
        phoneField = (IconTextField) viewFinder.getView(R.id.iconText_phone);
        phoneField.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit = (EditText) viewFinder.getView(R.id.edt_checkCode);
        sendCodeView = (TextView) viewFinder.getView(R.id.txt_checkcode);
        nextButton = (Button) viewFinder.getView(R.id.btn_next);
        phoneField.getEdit().addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        tipsView = (TextView) findViewById(R.id.txt_tips0);
        tipsView.setOnClickListener(this);
        // 60000 ms total with a 1000 ms tick, shown on the send-code view.
        countDownTimer = new SendCodeTimer(60000, 1000, sendCodeView);
    }

    private void sendCode(String phone) {
        registerMediaListener();
        // The country is fixed to "86" here; success and failure both show the server's message.
        ApiClient.getInstance().sendSmsCode(TAG, phone, "86", entity -> ApiClient.getInstance().parseResult(entity, resultCode -> {
            stopPlayback();
            showToast(resultCode.getMessage());
        }));
    }

    private void checkCodeAndNext(String phone, final String code) {
        registerMediaListener();
        ApiClient.getInstance().verifySms(TAG, phone, code, "86", entity -> ApiClient.getInstance().parseResult(entity, resultCode -> {
            stopPlayback();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.putExtra("mobile", phone);
                intent.putExtra("intent_string", code);
                // Any opType other than 2 leads to the password-reset screen.
                if (opType == 2) {
                    intent.setClass(RegisterStepOneActivity.this, RegisterStepTwoActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(RegisterStepOneActivity.this, ForgetPasswordActivity.class);
                    startActivity(intent);
                }
            } else {
                ToastUtils.show(resultCode.getMessage());
            }
        }));
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // A missing Bundle or missing key gives 2, which means register. Only opType 1 changes the
        // placeholder and hides the tips; any other value that is not 2 gets the reset title but
        // keeps the register layout.
        opType = extras == null ? 2 : extras.getInt("OpType", 2);
        navBar.setTitle(getString(opType == 2 ? R.string.register : R.string.title_forget_pwd));
        if (opType == 1) {
            phoneField.setPlaceholder(getString(R.string.forget_pwd_tips));
            tipsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        phone = phoneField.getEdit().getText().toString();
        if (id == R.id.txt_checkcode) {
            // The countdown and the SMS request start only when validatePhone accepts the number;
            // the phone text is used untrimmed.
            if (LoginValidator.validatePhone(phone)) {
                countDownTimer.start();
                sendCode(phone);
            }
        } else if (id == R.id.btn_next) {
            code = codeEdit.getText().toString();
            // An invalid phone and an empty code both lead to the same hint toast.
            if (LoginValidator.validatePhone(phone) && !TextUtils.isEmpty(code)) {
                checkCodeAndNext(phone, code);
            } else {
                showToast(getString(R.string.forgot_hint_code));
            }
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
        // Runs after every edit in either field, because this watcher is attached to both; for
        // example, a phone with an empty code keeps the button disabled.
        nextButton.setEnabled(phoneField.getEdit().getText().length() > 0 && codeEdit.getText().length() > 0);
    }
}
