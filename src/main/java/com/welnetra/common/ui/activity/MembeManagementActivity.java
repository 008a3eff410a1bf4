/*
 * Shows the member management screen with a navigation bar whose back icon closes the activity and
 * whose right icon opens AddNewMemberActivity. initView sets up the bar, then looks up the
 * recycler view and creates a MemberInfoAdapter. It passes this activity, which implements
 * ItemClickListener, to that adapter.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MemberInfoAdapter;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.HashMap;

public class MembeManagementActivity extends BaseActivity implements ItemClickListener {
    private UniversalRecycleView recycleList;
    private MemberInfoAdapter memberAdapter;

    public MembeManagementActivity() {
        new ArrayList<>();
        new HashMap<>();
    }

    /**
     * Left first is the back icon and finishes the activity. Right first is the add icon and opens
     * AddNewMemberActivity through startActivityAndFinish with false; any other bar position does
     * nothing.
     */
    private void initNavBar() {
        CommonNavBar view = viewFinder.getView(R.id.CommonNavBar);
        view.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn,
                getString(R.string.membe_management));
        view.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                viewFinder.startActivityAndFinish(MembeManagementActivity.this, AddNewMemberActivity.class,false);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_membe_management;
    }

    /**
     * Sets a white status bar after the base setup, and makes the keyboard pan the window instead
     * of resizing it.
     */
    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * The bar is set up before the list lookup; the adapter gets this activity both as its
     * constructor argument and through setMemberInfo.
     */
    @Override
    protected void initView() {
        initNavBar();
        recycleList = viewFinder.getView(R.id.recycle_list);
        memberAdapter = new MemberInfoAdapter(this);
        memberAdapter.setMemberInfo(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View v) {

    }
}
