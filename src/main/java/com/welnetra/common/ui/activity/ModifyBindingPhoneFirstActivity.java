/*
 * First step of changing the bound phone: it shows the current number masked, sends an SMS code to
 * it, and opens ModifyBindingPhoneSecondActivity once verifySms succeeds. The number comes from
 * the "mobile" extra and the region from frameManager's "zone"; both feed the send and verify
 * requests. With no number the screen only shows a dialog whose confirmation logs out through
 * AccountManager.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.SendCodeTimer;
import com.welnetra.common.widget.CommonNavBar;

public class ModifyBindingPhoneFirstActivity extends BaseActivity {
    private EditText codeInput;
    public static final String CLASS_NAME = ModifyBindingPhoneFirstActivity.class.getName();
    private TextView sendCodeView;
    private TextView phoneView;
    private SendCodeTimer sendCodeTimer;
    private String zone;
    private String mobile;

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.change_phone_number));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    /**
     * 退出登录
     */
    private void logoutNoBindPhone() {
        String tempTitle = getString(R.string.no_bind_phone_logout);
        // The callback ignores its result, so whatever the dialog passes back, logoutAndRedirect
        // runs.
        DialogHelper.getInstance().showSimpleMessage(this, tempTitle, getString(R.string.relogin), Boolean.FALSE, result -> {
            AccountManager.getInstance().logoutAndRedirect(this);
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(String mobile) {
        registerMediaListener();
        // Every outcome shows the server message, and registerMediaListener and stopPlayback
        // bracket the request.
        ApiClient.getInstance().sendSmsCode(CLASS_NAME, mobile, zone, entity ->ApiClient.getInstance().deliverResult(entity, result -> {
            stopPlayback();
            showToast(result.getMessage());
        }));
    }

    private void verifyCodeAndNext(String mobile, String code) {
        registerMediaListener();
        ApiClient.getInstance().verifySms(CLASS_NAME, mobile, code, zone, entity -> ApiClient.getInstance().deliverResult(entity, result -> {
            stopPlayback();
            if (result == ApiResult.ResultCode.SUCCESS) {
                showToast(result.getMessage());
                Intent intent = new Intent(this, ModifyBindingPhoneSecondActivity.class);
                // The next screen gets the "mobile" value stored in frameManager, not this
                // screen's mobile field.
                intent.putExtra("mobile", ProjectContext.frameManager.getString("mobile"));
                startActivity(intent);
            } else {
                ToastUtils.showMessage(result.getMessage());
            }
        }));
    }

    @Override
    protected void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initNavBar();
        codeInput = (EditText) viewFinder.getView(R.id.code_edt);
        sendCodeView = (TextView) viewFinder.getView(R.id.tv_send_code);
        phoneView = (TextView) viewFinder.getView(R.id.tv_phone);
        mobile = getIntent().getStringExtra("mobile");
        // Returning here leaves sendCodeTimer null and tv_help without its listener.
        if (TextUtils.isEmpty(mobile)) {
            logoutNoBindPhone();
            return;
        }
        // Masks the characters at index 3 to 6: "12345678901" becomes "123****8901". mobile needs
        // at least 7 characters, or substring throws StringIndexOutOfBoundsException.
        String phoneNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
        String phoneNumShow = getString(R.string.phone_number_now, phoneNumber);
        phoneView.setText(phoneNumShow);
        // Built with 60 * 1000 and 1000 ms and the send-code view, and started on each tap of that
        // view.
        sendCodeTimer = new SendCodeTimer(60 * 1000, 1000, sendCodeView);
        viewFinder.setOnClickListener(R.id.tv_help, this);
    }

    @Override
    protected void initData() {
        zone = ProjectContext.frameManager.getString("zone");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_binding_phone_first;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        // The code text is read on every click, before the view id is checked.
        String code = codeInput.getText().toString();
        int i = v.getId();
        if (i == R.id.tv_next) {
            //验证码是否输入
            if (TextUtils.isEmpty(code)) {
                // An empty code shows a toast and sends nothing.
                ToastUtils.showMessageRes(R.string.register_agreement_toast);
                return;
            }
            verifyCodeAndNext(mobile, code);

        } else if (i == R.id.tv_send_code) {
            // The timer starts before the request, whatever the request returns.
            sendCodeTimer.start();
            sendVerifyCode(mobile);

        } else if (i == R.id.tv_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            String path;
            // English gets "?l=en-us" appended; any other language opens the plain
            // passwordHelpHtmlUrl.
            if (AndroidUtils.getLanguage().equals("en")) {
                path = ApiClient.getInstance().passwordHelpHtmlUrl + "?l=en-us";
            } else {
                path = ApiClient.getInstance().passwordHelpHtmlUrl;
            }
            intent.putExtra("intent_string", path);
            startActivity(intent);
        }
    }
}
