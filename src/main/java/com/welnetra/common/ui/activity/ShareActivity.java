/*
 * Shows a two-tab screen in which a radio group and a pager holding two fragments stay in step:
 * the share fragment is page 0 and the accept fragment is page 1. initViews finds the views and
 * checks the starting radio, then attaches the tab listener, then builds the pager adapter and
 * turns to the chosen page. A tab click moves the pager. A page change checks the matching radio
 * and calls onPause on the hidden fragment and onResume on the shown one.
 */
package com.welnetra.common.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.ui.fragment.AcceptFragment;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.ui.fragment.ShareFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity {


    private RadioGroup tabGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private NoScrollViewPager viewPager;
    private AcceptFragment acceptFragment;
    private ShareFragment shareFragment;
    /**
     * List position is the page index, so the order of the two adds below must match the radio
     * mapping: left is 0 (share) and right is 1 (accept).
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    /**
     * Always 0 or 1. The default initialIndex of 1 maps to the left radio and page 0, and any
     * other initialIndex maps to the right radio and page 1.
     */
    private int selectedIndex = 0;
    /**
     * 初始选择的Tab
     */
    private int initialIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }


    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        viewPager = (NoScrollViewPager) viewFinder.getView(R.id.cotentView);
        viewPager.setScroll(false);
        //TAB
        tabGroup = (RadioGroup) viewFinder.getView(R.id.fragment_rg);
        leftRadio = (RadioButton) viewFinder.getView(R.id.fragment_rb_left);
        rightRadio = (RadioButton) viewFinder.getView(R.id.fragment_rb_right);
        // The radio is checked before the listener is attached, so this check does not call
        // setCurrentItem on a pager that has no adapter yet. The pager is moved to selectedIndex
        // once the adapter is set.
        if (initialIndex == 1) {
            leftRadio.setChecked(true);
            selectedIndex = 0;
        } else {
            rightRadio.setChecked(true);
            selectedIndex = 1;
        }
        // An id that matches neither radio leaves selectedIndex unchanged, so the pager is re-set
        // to the page it already shows.
        tabGroup.setOnCheckedChangeListener((group, id) -> {
            if (id == R.id.fragment_rb_left) {
                selectedIndex = 0;
            } else if (id == R.id.fragment_rb_right) {
                selectedIndex = 1;
            }
            viewPager.setCurrentItem(selectedIndex);
        });
        /**
         * 设置ViewPager
         */
        shareFragment = new ShareFragment();
        acceptFragment = new AcceptFragment();

        fragments.add(shareFragment);
        fragments.add(acceptFragment);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(),
                fragments));
        viewPager.addOnPageChangeListener(new PageListener());
        // 表示从那一页开始看
        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * ViewPager滑动监听类
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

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
                    // Checking the radio fires the tab listener, which sets the pager to the
                    // position it has just selected.
                    leftRadio.setChecked(true);
                    if (acceptFragment != null) {
                        // These lifecycle methods are called directly on the fragment objects,
                        // outside the fragment manager, so each fragment can react as its page is
                        // hidden or shown. The null checks cover a page event that arrives before
                        // initViews has created both fragments.
                        acceptFragment.onPause();
                    }
                    if (shareFragment != null) {
                        shareFragment.onResume();
                    }
                    break;
                case 1:
                    rightRadio.setChecked(true);
                    if (shareFragment != null) {
                        shareFragment.onPause();
                    }
                    if (acceptFragment != null) {
                        acceptFragment.onResume();
                    }

                    break;
            }
        }
    }

    @Override
    protected void loadData() {

    }

}
