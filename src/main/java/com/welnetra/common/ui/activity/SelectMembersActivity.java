/*
 * Shows the activity_select_members layout with a nav bar and a list view named menber_list.
 * initView looks up both views, and the left nav button finishes the screen. initViews, onClick
 * and onSelectionChanged have empty bodies, so selection changes have no effect here.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.SelectDeviceAdapter;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;

public class SelectMembersActivity extends BaseActivity implements SelectDeviceAdapter.OnSelectionChangeListener {

    private UniversalRecycleView memberList;
    @Override
    protected void initView() {
        initNavBar();
        memberList = (UniversalRecycleView) ViewFinder.getView(R.id.menber_list);
        new SelectDeviceAdapter(this);
    }

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) ViewFinder.getView(R.id.navBar);
        // Passes the back icon and the localized Save_name and plan strings to the nav bar's
        // right-text style.
        commonNavBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, this.getString(R.string.Save_name), this.getString(R.string.plan));
        commonNavBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_members;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        // SOFT_INPUT_ADJUST_PAN pans the window instead of resizing it when the soft keyboard
        // opens, so the layout keeps its height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSelectionChanged(ArrayList selectedItems) {

    }

}
