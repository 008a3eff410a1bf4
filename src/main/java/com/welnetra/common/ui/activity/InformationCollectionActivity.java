/*
 * Shows a collection page whose title and texts depend on the integer extra "collection": 1 means
 * fingerprint entry, and 2 means door card collection with its own tips and start text. The save
 * action on the nav bar opens AddNewMemberActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

/**
 * @描述 信息采集页面
 */
public class InformationCollectionActivity extends BaseActivity {
    /**
     * Stays empty for any collection value other than 1 or 2, so the nav bar then shows no title.
     */
    private String collectionTitle = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_information_collection;
    }

    @Override
    protected void initViews() {
        // A missing extra reads as 0, which matches neither branch and leaves the layout's default
        // texts.
        int collection = getIntent().getIntExtra("collection", 0);
        if (collection == 1) {
            collectionTitle = getString(R.string.fingerprint_entry);
        } else if (collection == 2) {
            collectionTitle = getString(R.string.door_card_collection);
            viewFinder.setText(R.id.tv_tips, getString(R.string.door_tips));
            viewFinder.setText(R.id.tv_start, getString(R.string.start_collecting));
        }

        // Must run after the title is chosen, because the nav bar receives collectionTitle at
        // setup.
        initNavBar();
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
    public void onClick(View v) {

    }

    private void initNavBar() {
        CommonNavBar navbar = viewFinder.getView(R.id.CommonNavBar);
        navbar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), collectionTitle);
        navbar.setOnNavBarClick(navPosition -> {
            if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {

                viewFinder.openActivity(this, AddNewMemberActivity.class, false);
            }
        });
    }
}
