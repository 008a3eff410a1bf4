/*
 * Lets a user coming from a third-party login verify a phone number by SMS code, then either
 * continue to a personal-information screen or register the account and go home. Intent extras
 * read in initViews fill the identity fields, and a non-null "intent_string" selects the
 * personal-information mode. The send-code click starts a countdown, requests the SMS and, when
 * loginType is set, asks the server whether the phone exists, storing the answer in existFlag. The
 * done click needs phone, code and a non-empty existFlag, verifies the code, then shows a confirm
 * dialog or registers. On success the returned session fields are saved in
 * ProjectContext.frameManager before HomeActivity starts.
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
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.SendCodeTimer;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * Desc: third party login
 */
public class BindingMobileActivity extends BaseActivity {
    /**
     * Passed as the first argument of every ApiClient call made in this class.
     */
    public static final String CLASS_NAME = BindingMobileActivity.class.getName();

    private CommonNavBar navBar;
    private EditText phoneEdit, codeEdit,pwdEdit;
    private TextView sendCodeTv;
    private TextView doneBtn;
    /**
     * openId, unionId, username, profile, loginType and regId come from intent extras; existFlag
     * is the server's "exist" value, where "0" means the phone is unregistered.
     */
    private String username, openId, unionId,profile,loginType,regId,existFlag,intentString;
    private CustomCheckBox pwdHiddenCheckBox;
    /**
     * Assigned only on the existFlag "0" branch of submitBindPhone; showBindConfirm forwards
     * whatever value it holds at that moment.
     */
    private String password;
    private boolean isHome;
    private String zone;

    /**
     * Started before every SMS request and drives the text of sendCodeTv, so the user sees the
     * wait before the next request.
     */
    private SendCodeTimer countDownTimer;
    /**
     * phone and code are re-read from the inputs on every click, so showBindConfirm uses the
     * values from the latest click.
     */
    private String phone;
    private String code;

    /**
     * Default country code; only with "86" is the mobile format checked, and a
     * SelectCountryActivity result replaces it before it is sent with the SMS and registration
     * calls.
     */
    private String countryCode = "86";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_binding_mobile;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        // Pan mode keeps the focused field visible when the soft keyboard opens.
        setStatusBarColor(R.color.color_white);
        // input Bottom Move up
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {
        // unionId is assigned only in initViews, so this check sees the intent value only when
        // initViews has already run.
        if (!PhoneUtils.isEmpty(unionId)){
            loadInvitation(unionId);
        }
        // Stored zone value, later passed to verifySms with the phone and code.
        zone = ProjectContext.frameManager.getString("zone");
    }

    @Override
    protected void initViews() {
        navBar = (CommonNavBar)viewHelper.getView(R.id.CommonNavBar);

        Intent intent = getIntent();
        intentString =intent.getStringExtra("intent_string");
        isHome =intent.getBooleanExtra("IS_HOME",false);
        openId = intent.getStringExtra("openid");
        unionId = intent.getStringExtra("unionid");
        username = intent.getStringExtra("username");
        profile = intent.getStringExtra("profile");
        loginType = intent.getStringExtra("loginType");
        regId = intent.getStringExtra("regid");
        doneBtn = (TextView) viewHelper.getView(R.id.bind_done);

        // A non-null intentString switches to the personal-information mode: another title, a back
        // button that just finishes, and a different label on the done button.
        if (intentString !=null){
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.fill_your_personal_information));
            navBar.setOnNavBarClick(position -> {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST){
                    finish();
                }
            });
            doneBtn.setText(getString(R.string.immediate_certification));
        }else {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.bind_phone));
            navBar.setOnNavBarClick(position -> {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST){
                    // Without intentString, back leads to LoginActivity and closes this screen.
                    viewHelper.startActivityAndFinish(this, LoginActivity.class, true);
                }
            });
        }

        phoneEdit = (EditText) viewHelper.getView(R.id.bing_phone_edt);
        sendCodeTv = (TextView) viewHelper.getView(R.id.bind_send_code_tv);
        codeEdit = (EditText) viewHelper.getView(R.id.code_edt);
        doneBtn = (TextView) viewHelper.getView(R.id.bind_done);
        // 60 * 1000 ms total with 1000 ms ticks gives a 60-step countdown on sendCodeTv.
        countDownTimer = new SendCodeTimer(60 * 1000, 1000,sendCodeTv);

        pwdEdit = (EditText) viewHelper.getView(R.id.new_pwd);
        pwdHiddenCheckBox= (CustomCheckBox) viewHelper.getView(R.id.bind_pwd_hidden_iv);
        // Clicks on the checkbox go to onClick, which routes them to togglePasswordVisibility.
        pwdHiddenCheckBox.setOnClickListener(this);

        viewHelper.setOnClickListener(R.id.country_code, this);
        viewHelper.setOnClickListener(R.id.tv_help, this);

        ((EntryView)viewHelper.getView(R.id.ev_invitation_sum)).setInputType(2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not requestCode; a "Code" extra of "44" sets
        // countryCode to "44" and shows "+44".
        if (resultCode == 111 && data != null){
            countryCode =data.getStringExtra("Code");
            viewHelper.setText(R.id.country_code,  "+" +data.getStringExtra("Code"));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Trimmed so surrounding spaces never count as input.
        phone = phoneEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        if (id == R.id.bind_send_code_tv) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_null));
                return;
            }
            // With any other country code the number is sent without a format check.
            if (countryCode.equals("86") && !PhoneUtils.isMobileNumber(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            // The countdown starts before the SMS request, whatever its outcome.
            countDownTimer.start();
            sendSmsCode(phone);
            // checkPhoneExist is the only place existFlag gets set, so the done step stays blocked
            // until this ran and returned.
            if(!TextUtils.isEmpty(loginType)){
                checkPhoneExist();
            }
        } else if (id == R.id.bind_done) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_null));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(getResources().getString(R.string.code));
                return;
            }
            // An empty existFlag means the exist query has not returned yet, so the user is told
            // to request a code first.
            if(PhoneUtils.isEmpty(existFlag)){
                ToastUtils.show(getResources().getString(R.string.code_tips));
                return;
            }
            submitBindPhone(phone, code);
        } else if (id ==R.id.bind_pwd_hidden_iv){
            togglePasswordVisibility();
        }else if (id == R.id.country_code) {
            startActivityForResult(new Intent(this, SelectCountryActivity.class),111);
        } else if (id == R.id.tv_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            // For English the help page gets "?l=en-us" appended; other languages use the bare
            // helpUrl.
            intent.putExtra("intent_string", ApiClient.getInstance().helpUrl + (AndroidUtils.getLanguage().equals("en") ? "?l=en-us" : ""));
            startActivity(intent);
        }
    }

    /**
     * Verifies the code with zone through verifySms, then branches on intentString: either opens
     * the personal-information screen, or checks the identity fields and existFlag before asking
     * for confirmation or registering through bindAndLogin.
     */
    private void submitBindPhone(String mPhone, final String mCode) {
        stopPlayback();
        ApiClient.getInstance().verifySms(CLASS_NAME, mPhone, mCode,zone, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            dismissLoading();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                if (intentString != null){
                    try {
                        // The screen is looked up by name at runtime, so this module needs no
                        // compile-time link to it; when the class is absent only a stack trace is
                        // printed.
                        Class<?> cls = Class.forName("com.selvomex.live.activity.PersonalInformationActivity");
                        Intent intent = new Intent(this,  cls);
                        // The verified phone travels on as "intent_string", with IS_HOME passed
                        // through unchanged.
                        intent.putExtra("intent_string",mPhone);
                        intent.putExtra("IS_HOME",isHome);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }else {
                    if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(username) || TextUtils.isEmpty(loginType)){
                        ToastUtils.show("\u7528\u6237\u4fe1\u606f\u4e0d\u5168\u65e0\u6cd5\u7ed1\u5b9a\uff01");
                    }else {
                        // An unregistered phone ("0") needs a new password that is non-empty and
                        // passes PhoneUtils.isPassword; a failure returns before any account call.
                        if ("0".equals(existFlag)){
                            password = viewHelper.getText(R.id.new_pwd).toString().trim();
                            if (TextUtils.isEmpty(password)){
                                ToastUtils.show(getResources().getString(R.string.verification_code_null));
                                return;
                            }
                            if (!PhoneUtils.isPassword(password)){
                                ToastUtils.show(getResources().getString(R.string.pwd_error));
                                return;
                            }
                        }
                        // existFlag is parsed as an integer: "1" means the phone already has an
                        // account and the confirm dialog decides, "0" goes straight to
                        // registration.
                        if (Integer.valueOf(existFlag) != 0) {
                            showBindConfirm();
                        } else {
                            // The invitation code is read from the entry even when loadInvitation
                            // hid it.
                            String inviteCode  = ((EntryView)viewHelper.getView(R.id.ev_invitation_sum)).getEditText().trim();
                            if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(username) || TextUtils.isEmpty(loginType)){
                                ToastUtils.show("\u7528\u6237\u4fe1\u606f\u4e0d\u5168\u65e0\u6cd5\u7ed1\u5b9a\uff01");
                            }else {
                                if ("0".equals(existFlag)){
                                    String pwd = viewHelper.getText(R.id.new_pwd).toString().trim();
                                    if (TextUtils.isEmpty(pwd)){
                                        ToastUtils.show(getResources().getString(R.string.verification_code_null));
                                        return;
                                    }
                                    if (!PhoneUtils.isPassword(pwd)){
                                        ToastUtils.show(getResources().getString(R.string.pwd_error));
                                        return;
                                    }
                                    // Registration uses the freshly read password, phone and code
                                    // from this verification.
                                    bindAndLogin(openId,unionId,username,profile,loginType,mPhone,mCode,pwd,regId,inviteCode);
                                }

                                if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(username) || TextUtils.isEmpty(loginType)){
                                    ToastUtils.show("\u7528\u6237\u4fe1\u606f\u4e0d\u5168\u65e0\u6cd5\u7ed1\u5b9a\uff01");
                                }
                            }
                        }
                    }
                }
            } else {
                ToastUtils.show(resultCode.getMessage());
            }
        }));
    }

    /**
     * Calls bindThirdParty with the unionId and loginType and uses the "invite" value only to
     * toggle the invitation entry: "0" shows it, any other number hides it, empty leaves it
     * unchanged.
     */
    private void loadInvitation(String unionId){
        stopPlayback();
        ApiClient.getInstance().bindThirdParty(CLASS_NAME, unionId, loginType, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            dismissLoading();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                String invite = MapUtils.getString(result.getResultMap(),"invite");
                if (PhoneUtils.isEmpty(invite)){
                    return;
                }
                viewHelper.setVisible(R.id.ev_invitation_sum,Integer.valueOf(invite) == 0);
            }else {
                ToastUtils.show(resultCode.getMessage());
            }
        }));
    }

    /**
     * Looks the phone up through loginByUsername and stores the "exist" value that gates the done
     * step.
     */
    private void checkPhoneExist() {
        ApiClient.getInstance().loginByUsername(CLASS_NAME, phone,result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                existFlag = MapUtils.getString(result.getResultMap(),"exist");
                // 0 Unregistered
                if(Integer.valueOf(existFlag) == 0 && !loginType.equals("bindPhone")){
                    viewHelper.setVisible(R.id.rl_password, true);
                }
            }else {
                ToastUtils.show(resultCode.getMessage());
            }
        }));
    }

    /**
     * Sends the phone with countryCode; the server message is shown as a toast on success and
     * failure alike.
     */
    private void sendSmsCode(String mPhone) {
        stopPlayback();
        ApiClient.getInstance().sendSmsCode(CLASS_NAME, mPhone,countryCode, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            dismissLoading();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {

                showToast(resultCode.getMessage());

            } else {
                ToastUtils.show(resultCode.getMessage());
            }

        }));

    }

    /**
     * Registers through registerAccount with the third-party identity, phone, code, password,
     * regId, countryCode and invite code; on success it saves the returned session fields and
     * opens HomeActivity.
     */
    private void bindAndLogin(String openid, String unionid,String username,String profile,String loginType,String phone,String code,String password,String  regId,String invite){
        stopPlayback();
        ApiClient.getInstance().registerAccount(CLASS_NAME,openid,unionid,username,profile,loginType,phone,
                code,password,regId,countryCode,invite, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                    dismissLoading();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        // Called with the returned user_id before any session value is stored.
                        BaseContext.instance.onTaskError(2,MapUtils.getString(result.getResultMap(), "user_id"));
                        ProjectContext.frameManager.putString("token", MapUtils.getString(result.getResultMap(),"token"));
                        ProjectContext.frameManager.putString("user_id", MapUtils.getString(result.getResultMap(),"user_id"));
                        // The "mobile" key receives the server's "username" field.
                        ProjectContext.frameManager.putString("mobile", MapUtils.getString(result.getResultMap(),"username"));
                        ProjectContext.frameManager.putString("nickname", MapUtils.getString(result.getResultMap(),"nickname"));
                        ProjectContext.frameManager.putString("profile", MapUtils.getString(result.getResultMap(), "profile"));
                        ProjectContext.frameManager.putString("auth", MapUtils.getString(result.getResultMap(), "auth"));
                        viewHelper.startActivity(this, com.welnetra.common.ui.activity.HomeActivity.class);
                        // Finishing keeps this screen off the back stack once the user is logged
                        // in.
                        finish();
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }

    /**
     * RIGHT binds using the phone, code and password fields from the last click; LEFT clears all
     * three inputs so another phone can be entered.
     */
    private void showBindConfirm() {
        DialogHelper.getInstance().showConfirmMessage(this, getResources().getString(R.string.bind_phone_tips), getResources().getString(R.string.modify_phone), getResources().getString(R.string.continue_bind), Boolean.FALSE, buttonType -> {
            if (buttonType == DialogHelper.ButtonType.RIGHT) {
                String inviteCode  = ((EntryView)viewHelper.getView(R.id.ev_invitation_sum)).getEditText().trim();
                bindAndLogin(openId,unionId,username,profile,loginType,phone,code,password,regId,inviteCode);
            } else if (buttonType == DialogHelper.ButtonType.LEFT) {
                phoneEdit.setText("");
                codeEdit.setText("");
                pwdEdit.setText("");

            }
        });
    }

    /**
     * Show/hide password
     */
    private void togglePasswordVisibility() {
        // Selected means the password is shown in plain text, so a click in that state masks it
        // again.
        if (pwdHiddenCheckBox.isSelected()) {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // The selected state flips after the change, keeping it in step with what the field shows.
        pwdHiddenCheckBox.setSelected(!pwdHiddenCheckBox.isSelected());
        // Requests a redraw so the new transformation is displayed.
        pwdEdit.postInvalidate();
        //Move the cursor to the end of the text
        Editable etable = pwdEdit.getText();
        if (etable instanceof Spannable) {
            Selection.setSelection(etable, etable.length());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A non-empty intentString only closes this screen; otherwise LoginActivity opens, and
            // the event is still passed on to super.
            if (null != intentString && !TextUtils.isEmpty(intentString)) {
                finish();
            } else {
                viewHelper.startActivityAndFinish(this, LoginActivity.class, true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
