/*
 * Sign-in screen with three routes: phone and password through AccountManager, WeChat or QQ
 * authorization through the UMeng share API, and RegisterStepOneActivity for sign-up or password
 * reset. For third-party login a tap checks that the app is installed, requests missing
 * permissions, configures the share SDK and asks for platform info. authListener receives the user
 * data, and loginWithThirdParty sends it to the server. The server either returns a session, which
 * is stored in frameManager, or code 4106, which leads to BindingMobileActivity. The push
 * registration id loaded in initData goes out on both login routes, and denying any permission
 * asked for in initWindow closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.welnetra.common.util.LoginValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements TextWatcher {
    
    /**
     * Tag passed to log calls and to the ApiClient requests made from this screen.
     */
    public static final String className = LoginActivity.class.getName();
    private EditText phoneInput;        //手机号码输入框
    private EditText passwordInput;     //密码输入框
    private String mobile;              //手机号
    private String password;            //密码
    private ImageView clearMobileIcon;          //清除手机号图标
    /**
     * Set as soon as any result for request code 4371 is a denial; nothing here resets it.
     */
    public boolean permissionDenied;
    /**
     * Push registration id. It stays empty until initData fills it and is then sent with both
     * login routes.
     */
    private String regId = "";
    
    /**
     * Candidates for requestMissingPermissions; only the ones not yet granted are actually
     * requested.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SET_DEBUG_APP,
            Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_APN_SETTINGS};
    /**
     * Rebuilt on each requestMissingPermissions call, so it holds only the permissions still
     * missing at that moment.
     */
    List<String> pendingPermissions = new ArrayList<>();



    /**
     * 权限申请
     */
    private void requestMissingPermissions() {
        // check permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Cleared first so that entries gathered on an earlier tap are not requested twice.
            pendingPermissions.clear();
            for (int i = 0; i < permissions.length; i++) {
                toRequestPermission(i);
            }

            // The system dialog is skipped when everything is already granted. Results come back
            // under request code 123, which onRequestPermissionsResult only passes to super.
            if (!pendingPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(LoginActivity.this,
                        pendingPermissions.toArray(new String[pendingPermissions.size()]), 123);
            }
        }
    }

    /**
     * 添加需要申请的权限列表
     *
     * @param pos
     */
    private void toRequestPermission(int pos) {
        // Adds permissions[pos] to pendingPermissions only when it is not granted; pos must be a
        // valid index into permissions.
        if (ContextCompat.checkSelfPermission(this, permissions[pos])
                != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(permissions[pos]);
        }
    }
    
    /**
     * Display name for the failure and cancel toasts, set by setAuthPlatformName just before each
     * toast.
     */
    private String authPlatformName = "";
    /**
     * Receives the result of the getPlatformInfo call made in authorize.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.d("onStart" + platform);
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action      行为序号
         * @param data        用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtils.d("onComplete");
            // A null data map ends here with a toast showing the action number, and no login is
            // attempted.
            if(data!=null) {
                for(Map.Entry<String, String> entry : data.entrySet()){
                    LogUtils.log(className, "Key: "+ entry.getKey());
                }
                // Both platforms read the same four keys; only the login type differs, wx or qq. A
                // missing key passes null on to the server call, and any other platform is
                // ignored.
                if(platform == SHARE_MEDIA.WEIXIN){
                    String openId = data.get("openid");
                    String unionid = data.get("unionid");
                    String username = data.get("screen_name");
                    String profile = data.get("profile_image_url");
                    loginWithThirdParty(openId, unionid, username, profile,"wx");
                }else if(platform==SHARE_MEDIA.QQ){
                    LogUtils.d("SHARE_MEDIA.QQ");
                    for(Map.Entry<String, String> entry : data.entrySet()){
                        LogUtils.log(className, "key: " + entry.getKey());
                    }
                    String openId = data.get("openid");
                    String unionid = data.get("unionid");
                    String username = data.get("screen_name");
                    String profile = data.get("profile_image_url");
                    loginWithThirdParty(openId, unionid, username, profile,"qq");
                } 


            }else {
                ToastUtils.show("发生错误："+action);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action      行为序号
         * @param t           错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtils.d("onError");
            setAuthPlatformName(platform);
            // The toast uses the UMeng SDK's static context field rather than this activity.
            Toast.makeText(UMSLEnvelopeBuild.mContext, authPlatformName + "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action      行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtils.d("onCancel");
            setAuthPlatformName(platform);
            Toast.makeText(UMSLEnvelopeBuild.mContext, authPlatformName + "授权取消了", Toast.LENGTH_LONG).show();
        }
    };

    private void setAuthPlatformName(SHARE_MEDIA platform) {
        // Any platform other than QQ is labelled 微信 (WeChat).
        if(platform.equals(SHARE_MEDIA.QQ)) {
            authPlatformName = "QQ";
        }else {
            authPlatformName = "微信";
        }
    }

    /**
     * 用于获取用户信息的authlistener
     *
     * @param share_media
     */
    private void authorize(SHARE_MEDIA share_media) {
        // The config is applied before the request so that the SDK returns user info after
        // authorization, which onComplete depends on.
        configureShare();
        registerMediaListener();
        shareApi.getPlatformInfo(LoginActivity.this, share_media, authListener);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }
    
    @Override
    protected void initWindow() {
        super.initWindow();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Results arrive under request code 4371. onRequestPermissionsResult closes the screen if
        // any of these is denied.
        AndroidUtils.requestPermissions(this, 4371, Manifest.permission.
                READ_EXTERNAL_STORAGE, Manifest.permission.
                WRITE_EXTERNAL_STORAGE, Manifest.permission.
                ACCESS_FINE_LOCATION, Manifest.permission.
                CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK, which needs them to finish the WeChat or QQ
        // flow and call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void initData() {
        // Uses the id stored under regid, and only when that is empty asks JPush for its
        // registration id.
        if(PhoneUtils.isEmpty(regId = DeviceNotifier.getInstance(ProjectContext.instance).getString("regid", "")))
            regId = JPushInterface.getRegistrationID(ProjectContext.instance);
        LogUtils.d("regid: " + regId);

    }

    @Override
    public void onBackPressed() {
        AndroidUtils.handleBack(this);
        super.onBackPressed();
    }

    @Override
    protected void initViews() {
        phoneInput = (EditText) viewFinder.getView(R.id.et_login_mobile);
        passwordInput = (EditText) viewFinder.getView(R.id.et_login_password);
        clearMobileIcon = (ImageView) viewFinder.getView(R.id.deleMobileIv);

        phoneInput.addTextChangedListener(this);
        // Prefills the last stored account and places the cursor at its end. The text watcher is
        // added first, so afterTextChanged shows the clear icon for the prefilled number.
        if (!TextUtils.isEmpty(ProjectContext.frameManager.getString("user_account"))) {
            phoneInput.setText(ProjectContext.frameManager.getString("user_account"));
            phoneInput.setSelection(ProjectContext.frameManager.getString("user_account").length());
        }
    }
    
    
    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        // Sign-up and password reset both open RegisterStepOneActivity with request code 200;
        // OpType 1 marks the reset case.
        if (id == R.id.tv_register) {             //注册
                intent = new Intent(this, RegisterStepOneActivity.class);
                startActivityForResult(intent, 200);

        } else if (id == R.id.btn_login) {               //登录
                // Both values are trimmed before validation, and login is sent only when
                // LoginValidator accepts the pair.
                mobile = phoneInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                    if (LoginValidator.validateLogin(mobile, password)) {
                        loginWithPassword(mobile,password);
                    }

        } else if (id == R.id.tv_forget_password) {     //忘记密码
                intent = new Intent(this, RegisterStepOneActivity.class)
                        .putExtra("OpType", 1);
                startActivityForResult(intent, 200);
        } else if (id == R.id.btn_login_weixin) {        // 微信登录
                // Returns before any permission request or authorization when WeChat is not
                // installed.
                if (!shareApi.isInstall(LoginActivity.this, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                    return;
                }
                requestMissingPermissions();
                authorize(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.btn_login_qq) {
                // Same check for QQ, made only when shareApi is set.
                if(shareApi!=null && !shareApi.isInstall(LoginActivity.this, SHARE_MEDIA.QQ)) {
                    ToastUtils.show(getResources().getString(R.string.uninstall_qq));
                    return;
                }
                requestMissingPermissions();
                authorize(SHARE_MEDIA.QQ);


        } else if (id == R.id.deleMobileIv) {        //清除手机号
                // Clearing the text fires afterTextChanged, which hides the clear icon.
                phoneInput.setText("");
        }
    }


    /**
     * 账号登录
     */
    private void loginWithPassword(String username,String password){
        // The fourth argument is sent empty on this route.
        registerMediaListener();
        AccountManager.getInstance().login(username, password,regId,"",new ResultListener<String>() {
            @Override
            public void onError(int errNo,final String msg) {
                stopPlayback();
                showToast(msg);
            }

            @Override
            public void onSuccess(String token) {
                // The returned token is not used here. The screen calls logout, opens HomeActivity
                // and finishes, so pressing back does not return to login.
                logout();
                stopPlayback();
                viewFinder.startActivity(LoginActivity.this, HomeActivity.class);
                finish();
            }
        });

    }

    private void configureShare() {
        //是否需要授权登录（微信，qq）成功时返回用户信息
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);

        UMShareAPI.get(this).setShareConfig(config);
    }

    private void loginWithThirdParty(String openid, String unionid, final String username, final String profile,String loginType) {
        registerMediaListener();
        // Sends the platform ids and profile together with regId and zone 86; the null arguments
        // are fields this route does not supply.
        ApiClient.getInstance().registerAccount(className, openid, unionid, username,
                profile, loginType, null, null, null, regId, "86", null,
                entity -> ApiClient.getInstance().checkResult(entity, result -> {
                                stopPlayback();
                                if(result== ApiResult.ResultCode.SUCCESS) {
                                    logout();
                                    // BaseContext gets the new user_id, with the number 2, before
                                    // the session fields are written.
                                    BaseContext.instance.onTaskError(2,MapUtils.getString(entity.getResultMap(), "user_id"));
                                    //这里要注意的是，第三方登录不需要再登录了，这里直接拿回来直接用
                                    ProjectContext.frameManager.putString("token", MapUtils.getString(entity.getResultMap(), "token"));
                                    // Each session field is stored straight from the server reply.
                                    // mobile and username both come from the username key, and
                                    // zone is fixed to 86 to match the request.
                                    ProjectContext.frameManager.putString("user_id", MapUtils.getString(entity.getResultMap(), "user_id"));
                                    ProjectContext.frameManager.putString("mobile", MapUtils.getString(entity.getResultMap(), "username"));
                                    ProjectContext.frameManager.putString("username", MapUtils.getString(entity.getResultMap(), "username"));
                                    ProjectContext.frameManager.putString("nickname", MapUtils.getString(entity.getResultMap(), "nickname"));
                                    ProjectContext.frameManager.putString("profile", MapUtils.getString(entity.getResultMap(), "profile"));
                                    ProjectContext.frameManager.putString("zone", "86");
                                    ProjectContext.frameManager.putString("auth", MapUtils.getString(entity.getResultMap(), "auth"));
                                    ProjectContext.frameManager.putString("reason", MapUtils.getString(entity.getResultMap(), "reason"));
                                    viewFinder.startActivity(LoginActivity.this, HomeActivity.class);
                                    finish();
                                } else {
                                    // Code 4106 opens BindingMobileActivity with everything needed
                                    // to repeat the registration after a number is bound. No other
                                    // failure code opens a screen here.
                                    if("4106".equals(MapUtils.getString(entity.getResultMap(), "code"))) {
                                        Intent intent = new Intent();
                                        intent.putExtra("openid", openid);
                                        intent.putExtra("username", username);
                                        intent.putExtra("profile", profile);
                                        intent.putExtra("loginType", loginType);
                                        intent.putExtra("regid", regId);
                                        intent.putExtra("unionid", unionid);
                                        intent.setClass(LoginActivity.this, BindingMobileActivity.class);
                                        startActivity(intent);
                                    }
                                }
                }));
    }
    
    public void logout() {
        // Fires a notification settings request whose result is checked but then dropped. Both
        // login routes call this on success before opening HomeActivity.
        ApiClient.getInstance().fetchNotificationSettings(className,
                entity -> ApiClient.getInstance().checkResult(entity, result -> {}));

    }
    
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4371 from initWindow is handled, and a single denied permission is
        // enough to close the screen.
        if (requestCode == 4371) {
            for (int grantResult : grantResults) {
                // -1 is the value of PackageManager.PERMISSION_DENIED.
                if (grantResult == -1) {    // 权限拒绝
                    permissionDenied = true;
                    break;
                }
            }
            if (permissionDenied) {
                finish();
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
        // The clear icon shows only when the trimmed number is non-empty, so text made only of
        // spaces hides it. mobile is read again when login is tapped.
        mobile = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) { // 手机号清空
            
            clearMobileIcon.setVisibility(View.GONE);
        } else {
            clearMobileIcon.setVisibility(View.VISIBLE);
            
        }
    }
    
}
