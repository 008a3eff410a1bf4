/*
 * Holds two child pages, RecommendFragment and MyFragment, in a pager that can't be swiped and is
 * switched by a two-button radio group. The nav bar's right button opens a bottom sheet of task
 * shortcuts. The radio group and the pager keep each other in step: checking a button moves the
 * pager, and selecting a page checks its button, pauses the page left and resumes the page shown.
 * The sheet's three buttons share this fragment's onClick, which starts the chosen activity only
 * while the sheet is showing and then dismisses it.
 */
package com.welnetra.common.ui.fragment;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

public class SmartFragment extends BaseFragment implements View.OnClickListener {

    private RadioGroup tabGroup;
    private NoScrollViewPager viewPager;
    private RadioButton leftButton;
    private RadioButton rightButton;

    private RecommendFragment recommendFragment;
    private MyFragment myFragment;

    /**
     * Pages handed to MainPagerAdapter. Their order fixes the pager index: 0 is RecommendFragment
     * and 1 is MyFragment.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    /**
     * Pager index, 0 or 1. It follows the checked button and is applied to the pager once the
     * adapter is set.
     */
    private int currentPage = 0;   // 默认第一页
    /**
     * A value of 1 opens the left button and page 0. Any other value opens the right button and
     * page 1.
     */
    private int defaultPage = 1;

    private Dialog taskDialog;

    @Override
    protected void initViews() {
        viewPager = (NoScrollViewPager) viewHolder.getView(R.id.content_view);
        viewPager.setScroll(false);
        tabGroup = (RadioGroup) viewHolder.getView(R.id.fragment_rg);
        leftButton = (RadioButton) viewHolder.getView(R.id.fragment_rb_left);
        rightButton = (RadioButton) viewHolder.getView(R.id.fragment_rb_right);
        //必须最先设置选中的再设置切换监听,不然开始会触发切换监听

        //如果要切换到其他默认页面，像这样
        if (defaultPage == 1) {
            leftButton.setChecked(true);
            currentPage = 0;
        } else {
            rightButton.setChecked(true);
            currentPage = 1;
        }
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_rb_left)
                currentPage = 0;
            else if (checkedId == R.id.fragment_rb_right)
                currentPage = 1;
            // Moving the pager fires onPageSelected, which checks the same button again. Checking
            // a button that is already checked changes nothing, so the two listeners don't loop.
            viewPager.setCurrentItem(currentPage);

        });
        recommendFragment = new RecommendFragment();
        myFragment = new MyFragment();

        fragments.add(recommendFragment);
        fragments.add(myFragment);

        // The child fragment manager makes both pages children of this fragment.
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), fragments));

        viewPager.addOnPageChangeListener(new PageChangeListener());

        // The pager is moved only here, after its adapter is set, because the first button was
        // checked before the listener existed.
        viewPager.setCurrentItem(currentPage);
        viewHolder.setOnClickListener(R.id.NavBar_RightFirst,this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_smart;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.NavBar_RightFirst) {
            showTaskDialog();
        } else if (id == R.id.btn_one_click_execution) {
            // The check means a click on these buttons does nothing unless the sheet is up. The
            // sheet is dismissed after the activity starts.
            if (taskDialog != null && taskDialog.isShowing()) {
                // 一键执行
                viewHolder.startActivity(getActivity(), OneClickExecutionActivity.class);
                taskDialog.dismiss();
            }
        } else if (id == R.id.btn_timed_task) {
            if (taskDialog != null && taskDialog.isShowing()) {
                // 定时任务
                viewHolder.startActivity(getActivity(), AddTimeTaskActivity.class);
                taskDialog.dismiss();
            }
        } else if (id == R.id.btn_intelligent_linkage) {
            if (taskDialog != null && taskDialog.isShowing()) {
                // 智能联动
                viewHolder.startActivity(getActivity(), IntelligentLinkageActivity.class);
                taskDialog.dismiss();
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    leftButton.setChecked(true);
                    // Lifecycle methods are called directly on each page change: the page left
                    // gets onPause and the page shown gets onResume.
                    if (myFragment != null) {
                        myFragment.onPause();
                    }
                    if (recommendFragment != null) {
                        recommendFragment.onResume();
                    }
                    break;

                case 1:
                    rightButton.setChecked(true);
                    if (recommendFragment != null) {
                        recommendFragment.onPause();
                    }
                    if (myFragment != null) {
                        myFragment.onResume();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /*
        * 显示底部弹窗（一键执行、定时任务、智能联动）
        */
    private void showTaskDialog() {
        // A new Dialog is built on each tap and replaces the old reference. onClick checks only
        // this latest one.
        taskDialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_task_dialog, null);
        taskDialog.setContentView(view);
        //自定义布局应该在这里添加，要在window show前添加
        view.findViewById(R.id.btn_one_click_execution).setOnClickListener(this);
        view.findViewById(R.id.btn_timed_task).setOnClickListener(this);
        view.findViewById(R.id.btn_intelligent_linkage).setOnClickListener(this);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The width is the screen width minus 16 dp, and the bottom margin is 8 dp. DensityUtils
        // converts both to pixels.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(getActivity(), 16.f);
        layoutParams.bottomMargin = DensityUtils.dp2px(getActivity(), 8.f);
        view.setLayoutParams(layoutParams);

        // Tapping outside dismisses the sheet. The window sits at the bottom of the screen and
        // uses the BottomDialog_Animation style.
        taskDialog.setCanceledOnTouchOutside(true);
        taskDialog.getWindow().setGravity(Gravity.BOTTOM);
        taskDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        taskDialog.show();

    }
}
