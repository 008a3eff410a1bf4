/*
 * Lets a signed-in user change the password. The done button validates three fields locally, and
 * the request carrying old, new and repeated password is sent only if every check passes. On
 * success the login state is cleared, the activity stack is finished and the login screen is
 * opened, so the user signs in again.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 区城名: com.welnetra.common.ui.activity
 */
public class ChangePwdActivity extends BaseActivity {
    public static final String TAG = ChangePwdActivity.class.getName();

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initNavBar();

    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_change_pwd;
    }

    @Override
    protected void setWindowStyle() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.change_pwd_done) {
            submitPasswordChange();
        }
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.setting_change_password));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Hides the keyboard before closing so it is not left open once this screen goes.
                AndroidUtils.hideKeyboard(ChangePwdActivity.this);
                finish();
            }

        });
    }

    private void submitPasswordChange() {

        // Field text is read fresh on each tap and not trimmed, so the emptiness check below lets
        // a lone space through to the validity check.
        String pwd_old = viewFinder.getText(R.id.ChangePwd_Old).toString();
        String pwd_new = viewFinder.getText(R.id.ChangePwd_New).toString();
        String pwd_new2 = viewFinder.getText(R.id.ChangePwd_New2).toString();

        // Checks run in order and stop at the first failure, each with its own toast: any field
        // empty, any field failing isValidPassword, new equal to old, then the two new entries
        // differing.
        if (TextUtils.isEmpty(pwd_new) || TextUtils.isEmpty(pwd_new2) || TextUtils.isEmpty(pwd_old)) {
            showToast(getResources().getString(R.string.pwd_null));
            return;
        }

        if (!(PhoneUtils.isValidPassword(pwd_new) && PhoneUtils.isValidPassword(pwd_new2) && PhoneUtils.isValidPassword(pwd_old))) {
            showToast(getResources().getString(R.string.pwd_error));
            return;
        }

        // Example: old "abc123" and new "abc123" stop here with pwd_error_new_tips even when the
        // repeat matches.
        if (pwd_old.equals(pwd_new)) {
            showToast(getResources().getString(R.string.pwd_error_new_tips));
            return;

        }

        if (!pwd_new.equals(pwd_new2)) {
            showToast(getResources().getString(R.string.pwd_new_error));
            return;
        }

        requestPasswordChange(pwd_old, pwd_new, pwd_new2);

    }

    private void requestPasswordChange(String pwd_old, String pwd_new, String pwd_new2) {
        // registerMediaListener runs before the request, and stopPlayback runs first in its
        // callback whatever the result.
        registerMediaListener();
        ApiClient.getInstance().changePassword(TAG, pwd_old, pwd_new, pwd_new2, msg -> ApiClient.getInstance().deliverResult(msg, result -> {
            stopPlayback();
            showToast(result.getMessage());
            // Only success drops the session; any other result just shows the server message from
            // the toast above.
            if (result == ApiResult.ResultCode.SUCCESS) {
                AccountManager.getInstance().clearLoginState(false);
                // LoginActivity is started after finishAll, so the login screen is launched once
                // the existing screens are told to finish.
                ActivityStack.getInstance().finishAll();
                startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));

            }
        }));
    }
}
