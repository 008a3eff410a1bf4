/*
 * Hosts a two-page pager for one camera record, with a usage page on the left and a
 * notification-settings page on the right, kept in step with a two-button radio group. The camera
 * object from the intent is put into one Bundle that both fragments read. An intent_type of 1
 * opens the left page and any other value opens the right. Checking a radio button sets
 * currentIndex and moves the pager, and selecting a page checks the matching button. That check
 * re-runs the group listener, which only sets the pager to the page already shown. The nav bar's
 * left button hides the keyboard and closes the screen.
 */
package com.brivirix.common.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norbenia.projectframe.util.AndroidUtils;
import com.brivirix.common.fragment.FlowSetFragment;
import com.brivirix.common.fragment.FlowUseFragment;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 流量页面
 */

public class FlowInfoActivity extends BaseActivity {

    private ViewPager viewPager; //中间内容区域
    private RadioGroup radioGroup; //中间按钮
    private RadioButton leftRadioButton;
    private RadioButton rightRadioButton;
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    private CameraBean flowInfo;
    private int intentType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_4g_flow;
    }


    @Override
    protected void initWindow() {
        this.setStatusBarColor(R.color.color_white);
        // Panning instead of resizing keeps the pager's size when the keyboard opens for the
        // number field on the settings page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    protected void initIntent() {
        super.initIntent();
        flowInfo = (CameraBean) getIntent().getSerializableExtra("intent_string");
        // The default of 1 means a missing extra opens the left (usage) page.
        intentType = getIntent().getIntExtra("intent_type", 1);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) viewFinder.getView(R.id.cotentView); //中间内容区域
        radioGroup = (RadioGroup) viewFinder.getView(R.id.fragment_rg); //中间按钮
        leftRadioButton = (RadioButton) viewFinder.getView(R.id.fragment_rb_left);
        rightRadioButton = (RadioButton) viewFinder.getView(R.id.fragment_rb_right);
        if (intentType == 1) {
            leftRadioButton.setChecked(true);
            currentIndex = 0;
        } else {
            rightRadioButton.setChecked(true);
            currentIndex = 1;
        }
        // This is registered after the initial check, so that check does not run it; the pager is
        // positioned further down, once it has an adapter.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_rb_left) {
                currentIndex = 0;
            } else if (checkedId == R.id.fragment_rb_right) {
                currentIndex = 1;
            }
            viewPager.setCurrentItem(currentIndex);
        });

        //添加页面
        BaseFragment useFragment = new FlowUseFragment();
        BaseFragment setFragment = new FlowSetFragment();

        // Both fragments share this one Bundle under the same key. flowInfo may be null here, and
        // then each fragment finishes this activity.
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_string", flowInfo);
        useFragment.setArguments(bundle);
        setFragment.setArguments(bundle);

        // The order of adding fixes the page indices: 0 is usage and 1 is settings, matching
        // currentIndex and the left and right buttons.
        fragments.add(useFragment);
        fragments.add(setFragment);

        /** 设置适配器 */
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // This runs after setAdapter so that the index chosen from intentType refers to pages that
        // exist.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void initListeners() {

    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    leftRadioButton.setChecked(true);
                    // Going back to the usage page hides any keyboard left open by the settings
                    // page's input.
                    AndroidUtils.hideSoftInput(FlowInfoActivity.this);
                    break;
                case 1:
                    rightRadioButton.setChecked(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the nav bar's left button is handled. The keyboard is hidden before finish() so it
        // does not stay up over the previous screen.
        if (v.getId() == R.id.NavBar_LeftFirst) {
            AndroidUtils.hideSoftInput(this);
            finish();
        }
    }
}
