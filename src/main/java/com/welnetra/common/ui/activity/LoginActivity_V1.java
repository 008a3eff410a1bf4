/*
 * Signs a user in either with phone number and password or through WeChat or QQ authorization via
 * the UMeng social SDK, then opens HomeActivity and finishes. On start it loads a push
 * registration id and requests runtime permissions, and it finishes if any of them is denied. The
 * login button checks the fields in order and calls AccountManager. The WeChat and QQ buttons
 * request missing permissions and start authorization, whose result arrives in authListener and is
 * passed on to loginByThirdParty. The country code chosen in SelectCountryActivity comes back
 * through onActivityResult and is sent with both kinds of login.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.base.ResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity_V1 extends BaseActivity {
    /**
     * Used as the log tag and passed as the request tag to ApiClient calls.
     */
    public static final String TAG = LoginActivity_V1.class.getName();
    /**
     * Its selected state records whether the password is shown as plain text;
     * togglePasswordVisibility reads it and then flips it.
     */
    private CustomCheckBox pwdHiddenCheck;
    private EditText pwdEdit;
    private EditText userEdit;
    /**
     * Set to true in onRequestPermissionsResult when the startup request has a denial, which then
     * finishes the activity; nothing here sets it back to false.
     */
    public boolean permissionDenied;
    /**
     * Permissions checked before WeChat or QQ authorization; only those not yet granted are
     * requested.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
    /**
     * Reused buffer, cleared on each check so that it holds only the permissions missing right
     * now.
     */
    List<String> missingPermissions = new ArrayList<>();
    /**
     * Label for the toasts in authListener; updatePlatformName sets it just before each toast.
     */
    private String platformName = "";
    /**
     * Push registration id, filled in initData and sent with both password and third-party logins.
     */
    private String regId = "";
    /**
     * Dialling zone without the plus sign. It stays 86 until SelectCountryActivity returns another
     * value, and it decides whether the phone format check runs.
     */
    private String countryCode = "86";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_v1;
    }

    @Override
    protected void initStatusBar() {
        setStatusBarColor(R.color.alpha);
    }

    @Override
    protected void initData() {
        // The cached id stored under regid wins; JPush is asked only when that cached value is
        // empty.
        regId = DeviceNotifier.getInstance(ProjectContext.appContext).getString("regid", "");
        if (PhoneUtils.isEmpty(regId)) {
            // 极光推送
            regId = JPushInterface.getRegistrationID(ProjectContext.appContext);
        }
    }

    @Override
    protected void initView() {
        pwdHiddenCheck = viewFinder.getView(R.id.login_pwd_hidden_iv);
        pwdEdit = viewFinder.getView(R.id.Login_Pwd);
        userEdit = viewFinder.getView(R.id.Login_User);
        viewFinder.setOnClickListener(R.id.Login_ForgotPwd, this);
        viewFinder.setOnClickListener(R.id.Login_Login, this);
        viewFinder.setOnClickListener(R.id.login_register, this);
        viewFinder.setOnClickListener(R.id.login_pwd_hidden_iv, this);
        viewFinder.setOnClickListener(R.id.login_wechat, this);  // 微信授权
        viewFinder.setOnClickListener(R.id.login_qq, this); // qq授权
        viewFinder.setOnClickListener(R.id.country_code, this);
        // Prefills the user field with the last stored mobile, which loginByThirdParty writes from
        // the server username, and puts the cursor after its last character.
        if (!TextUtils.isEmpty(ProjectContext.frameManager.getString("mobile"))) {
            userEdit.setText(ProjectContext.frameManager.getString("mobile"));
            userEdit.setSelection(ProjectContext.frameManager.getString("mobile").length());
        }
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // Pans the window to keep the focused field visible instead of resizing the layout when
        // the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Request code 4371 ties this request to onRequestPermissionsResult, where a denial of any
        // of these six permissions finishes the activity.
        AndroidUtils.requestPermissions(this, 4371,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /**
     * Any medium other than QQ gets the WeChat label, since only these two start authorization
     * here.
     */
    private void updatePlatformName(SHARE_MEDIA share_media) {
        if (share_media.equals(SHARE_MEDIA.QQ)) {
            platformName = "QQ";
        } else {
            platformName = "微信";
        }
    }

    /**
     * 微信及qq授权回调
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // A null map means no user info came back; the toast then shows only the status code
            // i.
            if (map != null) {
                String openId = "";
                String unionId = "";
                String nickName = "";
                String headImgUrl = "";
                // 只记录键名，值中可能含有授权令牌
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    LogUtils.log(TAG, "Key: " + entry.getKey());
                }
                // Both platforms are read with the same keys and only the source tag differs, wx
                // or qq; any other medium is ignored. A missing key yields null, which is passed
                // on unchanged.
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    openId = map.get("openid");
                    unionId = map.get("unionid");
                    nickName = map.get("screen_name");
                    headImgUrl = map.get("profile_image_url");
                    loginByThirdParty(openId, unionId, nickName, headImgUrl, "wx");
                } else if (share_media == SHARE_MEDIA.QQ) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        LogUtils.log(TAG, "key: " + entry.getKey());
                    }
                    openId = map.get("openid");
                    unionId = map.get("unionid");
                    nickName = map.get("screen_name");
                    headImgUrl = map.get("profile_image_url");
                    loginByThirdParty(openId, unionId, nickName, headImgUrl, "qq");
                }
            } else {
                ToastUtils.show("发生错误：" + i);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Both failure callbacks only show a toast; no login request is sent.
            updatePlatformName(share_media);
            Toast.makeText(UMSLEnvelopeBuild.mContext, platformName + "授权失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            updatePlatformName(share_media);
            Toast.makeText(UMSLEnvelopeBuild.mContext, platformName + "授权取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to UMShareAPI lets the social SDK deliver the authorization result to
        // authListener after the WeChat or QQ screen returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 111 is both the request code used to open SelectCountryActivity and the result code
        // checked here. For example, a returned Code of 44 stores 44 and shows +44, and the phone
        // format check is then skipped at login.
        if (resultCode == 111) {
            if (data != null) {
                countryCode = data.getStringExtra("Code");
                viewFinder.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
            }
        }
    }

    /**
     * 判断当前缺少的权限并请求
     */
    private void requestMissingPermissions() {
        // Runtime permissions exist only from Android 6.0; below it nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            missingPermissions.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permissions[i]);
                }
            }
            if (!missingPermissions.isEmpty()) {
                // Request code 123 is not handled in onRequestPermissionsResult, so denials here
                // do not finish the activity. The request is asynchronous, and the caller starts
                // authorization right after it without waiting.
                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 123);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.Login_ForgotPwd) { // 忘记密码
            viewFinder.startActivity(this, ForgotPwdActivity.class);
        } else if (viewId == R.id.Login_Login) { //登录
            // Checks run in order and stop at the first failure, each with its own toast: empty
            // phone, phone format for zone 86 only, empty password, then the password rule.
            String mobile = viewFinder.getText(R.id.Login_User).toString();
            String pwd = pwdEdit.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.show(getResources().getString(R.string.phone_pwd_null));
                return;
            }
            // zone为86时，手机号需要匹配正则表达式，其他国家手机号不用匹配
            if (countryCode.equals("86")) {
                if (!PhoneUtils.isMobile(mobile)) {
                    ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                    return;
                }
            }
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }
            if (!PhoneUtils.isValidPassword(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_error));
                return;
            }
            loginByPassword(mobile, pwd);
        } else if (viewId == R.id.login_register) {//注册
            viewFinder.startActivity(this, RegisterActivity.class);
        } else if (viewId == R.id.login_pwd_hidden_iv) {//密码是否显示
            togglePasswordVisibility();
        } else if (viewId == R.id.login_wechat) { // 微信授权
            // Without the app installed, authorization cannot start, so a toast is shown instead.
            if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                return;
            }
            requestMissingPermissions();
            startThirdPartyAuth(SHARE_MEDIA.WEIXIN);
        } else if (viewId == R.id.login_qq) { // qq授权
            if (shareApi != null && !shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_qq));
                return;
            }
            requestMissingPermissions();
            startThirdPartyAuth(SHARE_MEDIA.QQ);
        } else if (viewId == R.id.country_code) {
            // Opened for a result so that the chosen code comes back through onActivityResult.
            startActivityForResult(new Intent(this, SelectCountryActivity.class), 111);
        }
    }

    private void startThirdPartyAuth(SHARE_MEDIA share_media) {
        // The config is set before each request, so every getPlatformInfo call asks the user to
        // authorize.
        configureShareConfig();
        shareApi.getPlatformInfo(this, share_media, authListener);
    }

    /**
     * 密码登录
     */
    private void loginByPassword(final String user, String pwd) {
        // registerMediaListener is called before the request and stopPlayback on both outcomes, so
        // each request started here is paired with one stop.
        registerMediaListener();
        AccountManager.getInstance().login(user, pwd, regId, countryCode, new ResultListener<String>() {
            @Override
            public void onError(int resultCode, String resultMsg) {
                stopPlayback();
                showToast(resultMsg);
            }

            @Override
            public void onSuccess(String obj) {
                // The chat group query is only fired here, and its answer is not awaited before
                // HomeActivity opens.
                reportLoginStatus();
                stopPlayback();
                viewFinder.startActivity(LoginActivity_V1.this, HomeActivity.class);
                finish();
            }
        });
    }

    /**
     * 第三方登录
     */
    private void loginByThirdParty(final String openid, String unionId, String nickname, String avatar, String source) {
        registerMediaListener();
        // Sends the platform ids and profile together with the push id and zone; the null
        // arguments are values this login does not supply.
        ApiClient.getInstance().registerAccount(TAG, openid, unionId, nickname, avatar, source, null, null, null, regId, countryCode, null, entity ->
                ApiClient.getInstance().handleResponse(entity, resultCode -> {
                    stopPlayback();
                    // On success the session values from the response map are stored in
                    // frameManager before HomeActivity opens; the server username is stored both
                    // as mobile and as username.
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        reportLoginStatus();
                        BaseContext.instance.onTaskError(2, MapUtils.getString(entity.getResultMap(), "user_id"));
                        ProjectContext.frameManager.putString("token", MapUtils.getString(entity.getResultMap(), "token"));
                        ProjectContext.frameManager.putString("user_id", MapUtils.getString(entity.getResultMap(), "user_id"));
                        ProjectContext.frameManager.putString("mobile", MapUtils.getString(entity.getResultMap(), "username"));
                        ProjectContext.frameManager.putString("username", MapUtils.getString(entity.getResultMap(), "username"));
                        ProjectContext.frameManager.putString("nickname", MapUtils.getString(entity.getResultMap(), "nickname"));
                        ProjectContext.frameManager.putString("profile", MapUtils.getString(entity.getResultMap(), "profile"));
                        // 登录后把当前选择的zone填入，供后续与api交互时使用
                        ProjectContext.frameManager.putString("zone", countryCode);
                        viewFinder.startActivity(this, HomeActivity.class);
                        finish();
                    } else if ("4106".equals(MapUtils.getString(entity.getResultMap(), "code"))) {
                        Intent intent = new Intent();
                        intent.putExtra("openid", openid);
                        intent.putExtra("username", nickname);
                        intent.putExtra("profile", avatar);
                        intent.putExtra("loginType", source);
                        intent.putExtra("regid", regId);
                        intent.putExtra("unionid", unionId);
                        intent.setClass(this, BindingMobileActivity.class);
                        startActivity(intent);
                    }
                }));
    }

    /**
     * 是否隐藏并选中密码框
     */
    private void togglePasswordVisibility() {
        // Selected means the password is currently visible, so the click masks it; otherwise the
        // click reveals it.
        if (pwdHiddenCheck.isSelected()) {
            //如果选中，隐藏密码
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            //否则显示密码
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        pwdHiddenCheck.setSelected(!pwdHiddenCheck.isSelected());
        pwdEdit.postInvalidate();
        //切换后将EditText光标置于末尾
        Editable charSequence = pwdEdit.getText();
        // The text of an EditText is normally Spannable; the check guards the cast before the
        // cursor moves.
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * 设置qq授权，比如QQ登录，是否需要每次都弹出用户授权列表等，默认是否。
     */
    private void configureShareConfig() {
        // A new config replaces whatever was set earlier on the UMShareAPI instance.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the social SDK resources tied to this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the startup request is checked. -1 is PackageManager.PERMISSION_DENIED, so one
        // denied permission out of six is enough to finish.
        if (requestCode == 4371) {
            for (int i : grantResults) {
                if (i == -1) {
                    permissionDenied = true;
                }
            }
            if (permissionDenied) {
                finish();
            }
        }
    }

    /**
     * The result goes to an empty callback, so this only sends the chat group query and ignores
     * the outcome.
     */
    public void reportLoginStatus() {
        ApiClient.getInstance().queryChatGroup(TAG, entity -> ApiClient.getInstance().handleResponse(entity, result -> {

        }));
    }
}
