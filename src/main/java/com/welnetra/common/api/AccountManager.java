/*
 * Keeps the signed-in session in the frame's key-value store, ProjectContext.frameManager. A user
 * counts as logged in when a non-empty "token" is stored there. login calls the server and, on
 * success, writes the token and profile fields, then reloads the user entity. logout unbinds the
 * notify service, calls the server and, on success, clears local data and closes activities.
 * clearUserData empties the store but writes back mobile, regid and two flags. Results reach
 * callers through ResultListener, with error code 0 and the server message.
 */
package com.welnetra.common.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.base.ResultListener;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;

public class AccountManager {
    private static AccountManager instance;

    private AccountManager() {

    }

    /**
     * Created on first call and kept for the life of the process.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * 确认登录
     */
    public boolean checkLogin(BaseActivity mActivity) {
        // Opens LoginActivity and returns false, so the caller can stop what needed a login.
        if (!isLoggedIn()) {
            mActivity.viewFinder.startActivity(mActivity, LoginActivity.class);
            return false;
        }
        return true;
    }

    public String getToken() {
        return ProjectContext.frameManager.getString("token");
    }

    public String getUserId() {
        return ProjectContext.frameManager.getString("user_id");
    }

    public String getPref(String key) {
        return ProjectContext.frameManager.getString(key);
    }

    public boolean isCurrentUser(String id) {
        // A null or empty id never matches; otherwise it is compared with the stored user_id.
        return !StringChecks.isEmptyOrNullString(id) && id.equals(getUserId());
    }

    /** The older screens' name for isLoggedIn. */
    public boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * 判断用户是否已经登录
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(ProjectContext.frameManager.getString("token"));
    }

    public void login(String username, String password, String regid, String flag, ResultListener<String> listener) {
        ApiClient.getInstance().registerByUsername("Login", username, password, regid, "86", netEntity -> {
            ApiClient.getInstance().deliverResult(netEntity, result -> {
                if (result == ApiResult.ResultCode.SUCCESS) {
                    ProjectContext.frameManager.putString("mobile", username);
                    // Each field is copied from the result map into the store.
                    ProjectContext.frameManager.putString("token", MapUtils.getString(netEntity.getResultMap(), "token"));
                    ProjectContext.frameManager.putString("user_id", MapUtils.getString(netEntity.getResultMap(), "user_id"));
                    ProjectContext.frameManager.putString("username", MapUtils.getString(netEntity.getResultMap(), "username"));
                    ProjectContext.frameManager.putString("nickname", MapUtils.getString(netEntity.getResultMap(), "nickname"));
                    ProjectContext.frameManager.putString("profile", MapUtils.getString(netEntity.getResultMap(), "profile"));
                    ProjectContext.frameManager.putString("zone", MapUtils.getString(netEntity.getResultMap(), "zone"));
                    ProjectContext.frameManager.putString("auth", MapUtils.getString(netEntity.getResultMap(), "auth"));
                    ProjectContext.frameManager.putString("reason", MapUtils.getString(netEntity.getResultMap(), "reason"));
                    // This runs after all the writes above, so the reloaded user entity sees the
                    // new values.
                    BaseContext.instance.loadUserEntity();
                    listener.onSuccess(result.getMessage());
                } else {
                    listener.onError(0, result.getMessage());
                }
            });
        });
    }

    public void showLogoutDialog(Activity activity, Boolean cancel){
        DialogHelper.getInstance().showConfirmMessage(activity,
                        /*注销账号*/activity.getResources().getString(R.string.setting_sign_out_tv),
                        activity.getResources().getString(R.string.setting_sign_out_cancel),
                        activity.getResources().getString(R.string.setting_sign_out_sure),
                        cancel, (buttonType) -> {
                    // Only the right-hand button logs out; any other button only closes the
                    // dialog.
                    if (buttonType == DialogHelper.ButtonType.RIGHT) {
                        logoutAndRedirect(activity);
                    }
                });
    }

    public void logout(ResultListener<String> listener) {
        // This runs before the request is sent, so the notify service is unbound even when the
        // server refuses the logout.
        BaseContext.instance.unbindNotifyService();
        ApiClient.getInstance().fetchUserInfo("loginOut", netEntity -> {
            ApiClient.getInstance().deliverResult(netEntity, result -> {
                if (result == ApiResult.ResultCode.SUCCESS) {
                    clearUserData(true);
                    // Every activity but PersonalCenterActivity is closed. logoutAndRedirect then
                    // opens LoginActivity and closes that last one.
                    ActivityStack.getInstance().finishAllExcept(PersonalCenterActivity.class);
                    listener.onSuccess(null);
                } else {
                    listener.onError(0, result.getMessage());
                }
            });
        });
    }

    /**
     * 清除登录数据
     */
    public void clearLoginState(boolean isServiceStop) {
        // Clears notifications and the stored session data, including the token.
        clearUserData(true);
    }

    public void logoutAndRedirect(Activity activity) {
        // The loading dialog is dismissed in both outcomes of the logout below.
        DialogHelper.getInstance().showLoadingDialog(activity);
        logout(new ResultListener<String>() {
            @Override
            public void onSuccess(String data) {
                DialogHelper.getInstance().dismissDialog();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                ActivityStack.getInstance().finishActivity(PersonalCenterActivity.class);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DialogHelper.getInstance().dismissDialog();
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * 清除登录后的本地数据
     */
    public void clearUserData(boolean clearMobile) {
        // The top activity is used as the context. Notifications are cleared whether or not
        // clearMobile is set.
        JPushInterface.clearAllNotifications(ActivityStack.getInstance().getTopActivity());
        if (clearMobile) {
            BaseContext.instance.onTaskError(0x02, "0_logout");
            BaseContext.instance.clearSessionEntity();
            // mobile and regid are read before the store is cleared, so these two survive a
            // logout. The two flags are then written back as true.
            String mobile = ProjectContext.frameManager.getString("mobile");
            String regid = ProjectContext.frameManager.getString("regid");
            ProjectContext.frameManager.clear();
            ProjectContext.frameManager.putBoolean("NOT_FIRST", true);
            ProjectContext.frameManager.putBoolean("ISAUTHORIZATION", true);
            ProjectContext.frameManager.putString("regid", regid);
            ProjectContext.frameManager.putString("mobile", mobile);
        }
    }

    /**
     * Before a camera live (the older live screen): only a user whose real-name certification
     * passed may go live; the callback hears 0 to go on, 1 otherwise (and the server's reason is shown).
     */
    public void checkBeforeLive(Activity activity, com.norbenia.projectframe.callback.ValueCallback2<Integer> callback) {
        ApiClient.getInstance().fetchUserSettings("checkBeforeLive",
                entity -> ApiClient.getInstance().deliverResult(entity, result -> {
                    // A failed request counts as not passed, and so does any status other than
                    // "2": status "1" gives 1, status "2" gives 0.
                    boolean passed = result == ApiResult.ResultCode.SUCCESS
                            && "2".equals(MapUtils.getString(MapUtils.getMap(entity.getResultMap(), "data"), "status"));
                    if (!passed) ToastUtils.show(activity.getString(R.string.older_certify_first));
                    callback.onReceiveValue(passed ? 0 : 1);
                }));
    }
}
