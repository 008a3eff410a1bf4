/*
 * Hosts two fragment pages, recommendations and the user's own page, in a pager switched by a
 * two-button radio group, and offers a bottom action sheet for creating tasks. The radio group
 * listener moves the pager, and the page listener checks the matching button, so both stay on the
 * index kept in selectedIndex. On each page change the page listener also calls onPause on the
 * page being left and onResume on the page shown. The right nav button opens the sheet, whose
 * three buttons start the one-click execution, timed task and linkage pages.
 */
package com.welnetra.common.ui.activity;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.ui.fragment.MyFragment;
import com.welnetra.common.ui.fragment.RecommendFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

/**
 * @描述 智能页面
 */
public class IntelligentActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;
    private NoScrollViewPager contentPager;
    /**
     * Page order: index 0 is recommendFragment and 1 is myFragment, matching selectedIndex and the
     * left and right tabs.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Fixed at 1, so the left tab and page 0 are selected at start.
     */
    private int initialTab = 1;
    private RecommendFragment recommendFragment;
    private MyFragment myFragment;
    private Dialog actionSheetDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_intelligent;
    }

    @Override
    protected void initViews() {
        contentPager = (NoScrollViewPager) viewFinder.getView(R.id.cotentView);
        viewFinder.setClickListener(R.id.NavBar_RightFirst, this);
        viewFinder.setClickListener(R.id.NavBar_LeftFirst, this);
        contentPager.setScroll(false);
        tabGroup = (RadioGroup) viewFinder.getView(R.id.fragment_rg);
        leftTab = (RadioButton) viewFinder.getView(R.id.fragment_rb_left);
        rightTab = (RadioButton) viewFinder.getView(R.id.fragment_rb_right);
        // The tab is checked before the listener is attached, so this doesn't move the pager; the
        // setCurrentItem call at the end does.
        if (initialTab == 1) {
            leftTab.setChecked(true);
            selectedIndex = 0;
        } else {
            rightTab.setChecked(true);
            selectedIndex = 1;
        }
        // Checking a tab sets the pager page. onPageSelected then checks that same, already
        // checked button, so the two listeners don't call each other in a loop.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_rb_left) {
                selectedIndex = 0;
            } else if (checkedId == R.id.fragment_rb_right) {
                selectedIndex = 1;
            }
            contentPager.setCurrentItem(selectedIndex);
        });
        recommendFragment = new RecommendFragment();
        myFragment = new MyFragment();
        fragments.add(recommendFragment);
        fragments.add(myFragment);
        // The adapter gets the list in the order added, so position 0 is the recommend page.
        contentPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        contentPager.addOnPageChangeListener(new PageChangeListener());
        contentPager.setCurrentItem(selectedIndex);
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
        int viewId = v.getId();
        if (viewId == R.id.NavBar_RightFirst) {
            showSelectTaskDialog();
        } else if (viewId == R.id.btn_one_click_execution) {
            // Each sheet button acts only while the sheet exists and is showing. It starts the
            // target page first and then dismisses the sheet.
            if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
                viewFinder.startActivity(this, OneClickExecutionActivity.class);
                actionSheetDialog.dismiss();
            }
        } else if (viewId == R.id.btn_timed_task) {
            if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
                viewFinder.startActivity(this, AddTimeTaskActivity.class);
                actionSheetDialog.dismiss();
            }
        } else if (viewId == R.id.btn_intelligent_linkage) {
            if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
                viewFinder.startActivity(this, IntelligentLinkageActivity.class);
                actionSheetDialog.dismiss();
            }
        } else if (viewId == R.id.NavBar_LeftFirst) {
            finish();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The fragments' lifecycle methods are called directly, so the hidden page is paused
            // and the shown page resumed. Positions other than 0 and 1 do nothing.
            switch (position) {
                case 0:
                    leftTab.setChecked(true);
                    if (myFragment != null) {
                        myFragment.onPause();
                    }

                    if (recommendFragment != null) {
                        recommendFragment.onResume();
                    }

                    break;
                case 1:
                    rightTab.setChecked(true);
                    if (recommendFragment != null) {
                        recommendFragment.onPause();
                    }
                    if (myFragment != null) {
                        myFragment.onResume();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

    private void showSelectTaskDialog() {
        // A new dialog is built on every open and replaces the previous reference.
        actionSheetDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View actionSheetView = LayoutInflater.from(this)
                .inflate(R.layout.select_task_dialog, null);
        actionSheetDialog.setContentView(actionSheetView);
        actionSheetView.findViewById(R.id.btn_one_click_execution)
                .setOnClickListener(this);
        actionSheetView.findViewById(R.id.btn_timed_task)
                .setOnClickListener(this);
        actionSheetView.findViewById(R.id.btn_intelligent_linkage)
                .setOnClickListener(this);

        // Layout params are read only after setContentView, because inflating with a null parent
        // leaves the view with none.
        android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) actionSheetView
                .getLayoutParams();
        // Width is the screen width minus 16dp, with an 8dp gap above the bottom edge. For
        // example, on a 1080px screen where 16dp is 48px, the width is 1032px.
        lp.width = getResources().getDisplayMetrics().widthPixels
                - DensityUtils.dp2px(this, 16.0F);
        lp.bottomMargin = DensityUtils.dp2px(this, 8.0F);
        actionSheetView.setLayoutParams(lp);
        // Touching outside dismisses the sheet; the window is pinned to the bottom and uses the
        // sheet animation.
        actionSheetDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = actionSheetDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        actionSheetDialog.show();
    }
}
