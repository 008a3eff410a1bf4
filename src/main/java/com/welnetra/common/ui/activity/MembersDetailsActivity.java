/*
 * Shows the member details screen. The nav bar's back icon closes it and its right slot opens
 * AddNewMemberActivity through startActivityAndFinish. The avatar comes from the "profile" value
 * stored in frameManager.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;

public class MembersDetailsActivity extends BaseActivity {
    private ImageView photoView;

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // The right icon resource is 0, while RIGHT_FIRST is still handled below.
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.members_details));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                //添加新成员
                viewFinder.startActivityAndFinish(this, AddNewMemberActivity.class,false);
            }
        });
    }

    /**
     * photoView is assigned in initView, so this depends on initView running before initData. The
     * address is loaded as stored, with no empty check here.
     */
    private void loadProfilePhoto() {
        String profile = ProjectContext.frameManager.getString("profile");
        ImageLoader.loadImage(photoView, profile);
    }

    @Override
    protected void initData() {
        loadProfilePhoto();
    }

    @Override
    protected void initView() {
        initNavBar();
        photoView = (ImageView) viewFinder.getView(R.id.iv_photo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_members_details;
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
