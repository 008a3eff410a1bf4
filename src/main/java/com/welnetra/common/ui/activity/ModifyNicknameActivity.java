/*
 * Edits the user's nickname. The field's hint shows the stored nickname, and the nav bar's right
 * text trims and checks the input before sending it. A successful update writes the new nickname
 * to preferences and closes the screen. A failed one only shows the server message and keeps the
 * screen open.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 修改昵称
 */
public class ModifyNicknameActivity extends BaseActivity  {

    public static final String TAG = ModifyNicknameActivity.class.getName();

    private EditText nicknameEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_nickname;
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
        initNavBar();
        nicknameEdit = (EditText) viewFinder.getView(R.id.et_name);
        // The stored name is set as a hint, not as text, so the field starts empty and saving
        // requires typing a new name.
        nicknameEdit.setHint(ProjectContext.preferences.getString("nickname"));
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.modify_nickname));
        navBar.setOnNavBarClick((pos) -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (pos == CommonNavBar.NavBarPosition.RIGHT_TEXT){
                // The input is trimmed, so a name made only of spaces counts as empty and is
                // refused with a toast.
                String nickname = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showText(getString(R.string.new_name));
                    return;
                }
                updateNickname(nickname);
            }
        });
    }


    private void updateNickname(final String nickname) {
        // The server message is toasted on every result. The cached nickname is written only after
        // SUCCESS, so preferences never receive a name the server refused.
        ApiClient.getInstance().updateUserInfo(ModifyNicknameActivity.TAG, null, nickname, null, (entity) -> ApiClient.getInstance().handleResult(entity, (result) -> {
            showToast(result.getMessage());
            if (result == ApiResult.ResultCode.SUCCESS) {
                ProjectContext.preferences.putString("nickname", nickname);
                finish();
            }
        }));
    }

    @Override
    public void onClick(View v) {

    }

}
