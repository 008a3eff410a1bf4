/*
 * Asks the user to name a gateway whose mac_id comes in the intent. The nav bar's right text trims
 * the input, toasts when it is empty, and otherwise starts ConnectedGatewayActivity with "mac_id"
 * and the name under "username". Back just finishes.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 设置网关名界面
 */
public class SettingGatewayNameActivity extends BaseActivity {

    private EditText nameInput;
    private String macId;

    /**
     * 初始化导航栏
     */
    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // The right text is the save label and the title is the nickname string; it is the only
        // way forward from this screen.
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.setting_nickName));
        navBar.setOnNavBarClick(item -> {
            if (item == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (item == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                String camName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(camName)) {
                    showToast("请设置网关名称");
                    return;
                }
                Intent intent = new Intent(SettingGatewayNameActivity.this, ConnectedGatewayActivity.class);
                intent.putExtra("mac_id", macId);
                // The name is trimmed again, the same way as in the check, so surrounding spaces
                // never reach the next screen.
                intent.putExtra("username", nameInput.getText().toString().trim());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        this.initNavBar();
        // macId may be null if the caller set no extra; it is passed on unchanged.
        macId = getIntent().getStringExtra("mac_id");
        nameInput = (EditText) viewFinder.getView(R.id.et_name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_gateway_name;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {

    }
}
