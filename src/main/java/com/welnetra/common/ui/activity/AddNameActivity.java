/*
 * Edits a single name for a lock user and writes it to the device through updateDeviceInfo. The
 * field starts with the "nickname" extra. ACTION_TYPE 4 saves the text as the member nickname; any
 * other value saves it as the name of an unlock method of that type, with STYLE_TYPE_ID naming the
 * entry. After a successful save, or on any back action, the current nickname is returned as
 * "intent_string" with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;

public class AddNameActivity extends BaseActivity {

    public static final String CLASS_TAG = AddNameActivity.class.getName();
    private CameraBean cameraBean;
    private EditText nameInput;
    private String nickname, userId;
    private int actionType;
    private String styleTypeId;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_name;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        userId = getIntent().getStringExtra("user_id");
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        styleTypeId = getIntent().getStringExtra("STYLE_TYPE_ID");
        nickname = getIntent().getStringExtra("nickname");
        setupNavBar();

        nameInput = (EditText) viewFinder.getView(R.id.et_name);
        if (!TextUtils.isEmpty(nickname)) {
            nameInput.setText(nickname);
        }

    }

    private void setupNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_name_s));
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            //左边导航按钮
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                onBackPressed();
            }
            //右边导航文本按钮
            else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                // 判断添加名称
                String name = nameInput.getText().toString().trim();
                // The field is overwritten before the empty check, so a later back returns the
                // trimmed text even when nothing was saved.
                nickname = name;
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(getString(R.string.new_name));
                } else {
                    saveName(nickname);
                }

            }
        });
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onClick(View view) {

    }

    public void saveName( String name) {

        registerMediaListener();
        // Arguments are placed by type. Type 4 puts the name in the fourth slot and leaves the
        // type slot and last slot null, while other types leave the fourth slot null. For example,
        // type 2 with type id "5" sends "2", "5" and the name in the last three slots.
        ApiClient.getInstance().updateDeviceInfo(CLASS_TAG, cameraBean.getCameraId(), userId, 4 == actionType ? name : null,
                null, null, null, 4 != actionType ? String.valueOf(actionType) : null,
                TextUtils.isEmpty(styleTypeId) ? null : styleTypeId,
                4 == actionType ? null : name, (NetEntity entity) -> {
                    ApiClient.getInstance().handleResult(entity, resultCode -> {
                        stopPlayback();
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {
                            // Success leaves through onBackPressed, so the saved name is handed
                            // back to the caller.
                            onBackPressed();
                        } else {
                            showToast(resultCode.getMessage());
                        }
                    });
                });
    }
    @Override
    public void onBackPressed() {
        // 返回名称
        Intent data = new Intent();
        // RESULT_OK is set on every exit, including a plain back without saving, so callers cannot
        // tell from the code whether a save happened.
        data.putExtra("intent_string", nickname);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

}
