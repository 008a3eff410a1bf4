/*
 * Shows the user's stored verification details, read once from ApiClient.fetchUserSettings when
 * the activity initialises. A loading dialog covers the request. The callback dismisses it and, on
 * success, fills four EntryView rows from the response's data map.
 */
package com.selvomex.live.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;
import com.selvomex.live.R;

import java.util.Map;

public class RealNameAuthActivity extends BaseActivity {

    private CommonNavBar navBar;

    @Override
    protected void initData() {
        loadAuthInfo();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.Verified));
        // The nav bar gets a transparent background, and its back button finishes the activity.
        navBar.setBG(R.color.transparent);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_real_name_auth;
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 认证信息
     */
    private void loadAuthInfo() {
        // The callback dismisses this dialog before doing anything else, so it closes on success
        // and on failure alike.
        DialogHelper.getInstance().showLoadingDialog(this);
        ApiClient.getInstance().fetchUserSettings("RealNameAuthActivity", netEntity -> ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
            DialogHelper.getInstance().dismissDialog();
            switch (resultCode) {
                case SUCCESS:
                    Map<String, Object> data = MapUtils.getMap(netEntity.getResultMap(), "data");
                    // An empty data map leaves all four rows as the layout defines them.
                    if (data.size() > 0) {
                        // id_type is cast straight to Integer. Only 1 maps to the id_card label,
                        // and any other number gives empty text. Example: id_type 1 shows id_card,
                        // while 2 shows "".
                        int authType = (Integer) data.get("id_type");
                        ((EntryView) ViewFinder.getView(R.id.ev_auth_type)).setRightText(1 == authType?getString(R.string.id_card):"");
                        ((EntryView) ViewFinder.getView(R.id.ev_auth_id)).setRightText((String) data.get("id_num"));
                        ((EntryView) ViewFinder.getView(R.id.name)).setRightText((String) data.get("name"));
                        ((EntryView) ViewFinder.getView(R.id.phone_num)).setRightText((String) data.get("tel"));
                    }
                    break;
                default:
                    // Any code other than SUCCESS shows the code's message as a toast and leaves
                    // the rows untouched.
                    showToast(resultCode.getMessage());
                    break;
            }
        }));
    }
    @Override
    public void onClick(View v) {
    }
}
