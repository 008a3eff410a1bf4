/*
 * Second step of changing the bound phone number. It shows the current number masked, lets the
 * user pick a country code, checks that the new number has no account yet, sends an SMS code, and
 * then submits the number with the code. The zone field starts as "86" and is replaced by the
 * country picker result. It is sent with every request, so the picked code applies to the
 * existence check, the SMS and the final binding. On a successful binding the new mobile and zone
 * are stored in preferences, and both this screen and ModifyBindingPhoneFirstActivity are
 * finished.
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
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.SendCodeTimer;
import com.welnetra.common.widget.CommonNavBar;

public class ModifyBindingPhoneSecondActivity extends BaseActivity {

    public static final String TAG = ModifyBindingPhoneSecondActivity.class.getName();

    private TextView sendCodeView;
    private EditText phoneEdit, codeEdit;
    private SendCodeTimer countDownTimer;
    /**
     * Country calling code sent with all three requests; only the value "86" gets the local
     * phone-format check in onClick.
     */
    private String zone = "86";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_binding_phone_second;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initNavBar();
        sendCodeView = (TextView) viewFinder.getView(R.id.tv_send_new_code);
        phoneEdit = (EditText) viewFinder.getView(R.id.et_new_phone);
        codeEdit = (EditText) viewFinder.getView(R.id.code_edt);
        TextView phoneTx = (TextView) viewFinder.getView(R.id.tv_phone);

        // The "mobile" extra must be present and at least seven characters long. For example,
        // "13812345678" becomes "138****5678", because characters 3 to 6 are replaced by four
        // stars.
        String mobile = getIntent().getStringExtra("mobile");
        // 隐藏手机号中间四位
        String mobileStr = mobile.substring(0,3) + "****" + mobile.substring(7,mobile.length());

        phoneTx.setText(getString(R.string.phone_number_now, mobileStr));
        // 60000 ms in total with 1000 ms ticks, driving the countdown shown on the send-code view.
        countDownTimer = new SendCodeTimer(60 * 1000, 1000, sendCodeView);
        viewFinder.setOnClickListener(R.id.country_code, this);
        viewFinder.setOnClickListener(R.id.tv_help, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is also the request code used when opening SelectCountryActivity. The picker's
        // "Code" extra becomes both the zone and the "+code" label.
        if (resultCode == 111) {
            if (data != null) {
                zone = data.getStringExtra("Code");
                viewFinder.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
            }
        }

    }


    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, this.getString(R.string.change_phone_number));
        navBar.setOnNavBarClick((pos) -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including the country and help buttons that do not
        // use them.
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        int i = v.getId();
        if (i == R.id.tv_send_new_code) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showTextRes(R.string.phone_null);
                return;
            }

            // Numbers in any other zone skip the format check and are sent as typed.
            if(zone.equals("86")){
                if (!PhoneUtils.isPhoneNumber(phone)) {
                    ToastUtils.showText(this.getResources().getString(R.string.phone_fomat_error));
                    return;
                }
            }
            checkPhoneExists(phone, zone);
        } else if (i == R.id.tv_accomplish) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showTextRes(R.string.phone_null);
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showTextRes(R.string.register_agreement_toast);
                return;
            }
            bindNewPhone(phone, code);
        } else if (i == R.id.country_code) {
            startActivityForResult(new Intent(this,SelectCountryActivity.class), 111);
        } else if (i == R.id.tv_help) {
            // With an English UI "?l=en-us" is appended to the help page URL; other languages get
            // the plain URL.
            String lan = AndroidUtils.getLanguage().equals("en")?"?l=en-us":"";

            Intent intent = new Intent(this,BrowserActivity.class);
            intent.putExtra("intent_string",ApiClient.getInstance().passwordHelpHtmlUrl + lan);
            startActivity(intent);
        }
    }

    /**
     * Asks whether the number already has an account. Only when the result map's "exist" is not
     * "1" does it start the countdown and request the SMS code, so a number that already has an
     * account is refused before any code is sent.
     */
    private void checkPhoneExists(final String phone, String zone) {

        // Paired with stopPlayback, which runs first in the result callback, as with every request
        // on this screen.
        registerMediaListener();
        ApiClient.getInstance().queryZone(TAG, phone, zone, (entity) -> ApiClient.getInstance().handleResult(entity, (code) -> {
            stopPlayback();
            showToast(code.getMessage());
            if (code == ApiResult.ResultCode.SUCCESS) {
                if (MapUtils.getString(entity.getResultMap(), "exist").equals("1")) {
                    ToastUtils.showText(this.getString(R.string.account_already_exists));
                } else {
                    countDownTimer.start();
                    sendVerifyCode(phone);
                }
            } else {
                ToastUtils.showText(code.getMessage());
            }
        }));
    }

    /**
     * 绑定新的手机号
     */
    private void bindNewPhone(String phone, String code) {

        registerMediaListener();
        // Sends the new number, the SMS code and the current zone. On SUCCESS the stored mobile
        // and zone are overwritten, so later reads of preferences see the new binding.
        ApiClient.getInstance().verifyCode(TAG, phone, code, zone,(entity) -> ApiClient.getInstance().handleResult(entity, (resultCode) -> {
            stopPlayback();
            showToast(resultCode.getMessage());
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                ProjectContext.preferences.putString("mobile", phone);
                ProjectContext.preferences.putString("zone", zone);

                // Finishing the first step as well means leaving this screen does not return to
                // it.
                ActivityStack.getInstance().finishActivity(ModifyBindingPhoneFirstActivity.class);
                finish();
            }
        }));
    }

    /**
     * 请求手机验证码
     */
    private void sendVerifyCode(final String mobile) {
        registerMediaListener();
        // The result only produces toasts; the resend countdown was already started by
        // checkPhoneExists.
        ApiClient.getInstance().sendSmsCode(TAG, mobile, zone, (entity) -> ApiClient.getInstance().handleResult(entity, (code) -> {
            stopPlayback();
            showToast(code.getMessage());
        }));
    }
}
