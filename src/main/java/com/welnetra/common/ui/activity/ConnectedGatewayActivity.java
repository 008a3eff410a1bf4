/*
 * Shows the screen that follows connecting a gateway: it sets up the navigation bar, reads the
 * device MAC and user name from the launching intent, and looks up the success icon, loading
 * layout and state text. initData depends on initView having already stored both extras, and
 * startAddFlow is entered only when both are non-empty. A WeakHandler is kept for the screen's
 * lifetime and emptied in onDestroy.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class ConnectedGatewayActivity extends BaseActivity {
    private ImageView addSuccessIcon;
    private LinearLayout loadingLayout;
    private TextView stateText;
    private String macId;
    private String userName;
        
    /**
     * Emptied in onDestroy so that nothing posted through it runs after the activity is gone.
     */
    private WeakHandler weakHandler = new WeakHandler();

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(
                R.drawable.select_btn_nav_back,
                R.drawable.select_btn_nav_icon_home,
                getString(R.string.add_lock)
        );

        // The left button closes only this screen. The right button asks ActivityStack to go back
        // to MainActivity.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                ActivityStack.getInstance().returnToActivity(MainActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(macId) && !TextUtils.isEmpty(userName)) {
            startAddFlow();
        }
    }

    @Override
    protected void initView() {
        initNavBar();
        // Both extras may be null if the sender left them out; TextUtils.isEmpty in initData
        // treats null the same as an empty string.
        macId = getIntent().getStringExtra("mac_id");
        userName = getIntent().getStringExtra("username");

        addSuccessIcon = (ImageView) viewFinder.getView(R.id.iv_add_success);
        loadingLayout = (LinearLayout) viewFinder.getView(R.id.ll_gif_loading);
        stateText = (TextView) viewFinder.getView(R.id.tv_state);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connected_gateway;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, not only those posted with a
        // particular token.
        weakHandler.removeCallbacksAndMessages(null);
    }

    private void startAddFlow() {
    }
}
