/*
 * Lets the user pick how many uses to allow (one, two, three or unlimited) and returns the pick as
 * the SUM extra. onClick stores 1 to 4 in validSum and moves the tick icon to the tapped row.
 * onBackPressed, reached by the back key or the nav back icon, puts validSum into a RESULT_OK
 * intent before the activity closes.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 有效次数设置
 */
public class ValidSumActivity extends BaseActivity {
    private CommonNavBar navBar;
    /**
     * 4 stands for unlimited, which matches the unlimited text TemporaryPasswordActivity shows for
     * a count of 4. No value is read from the intent, so this initializer decides the starting
     * row.
     */
    private int validSum = 4;

    @Override
    protected void initView() {
        CameraBean deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.valid_sum));
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                onBackPressed();
            }
        });
        viewFinder.setOnClickListener(R.id.tv_one, this);
        viewFinder.setOnClickListener(R.id.tv_two, this);
        viewFinder.setOnClickListener(R.id.tv_three, this);
        viewFinder.setOnClickListener(R.id.tv_unlimited, this);
        // With the initial value 4, this chain marks the unlimited row.
        if (1 == validSum) {
            viewFinder.setDrawable(R.id.tv_one, getDrawable(R.drawable.equipment_icon_select));
        } else if (2 == validSum) {
            viewFinder.setDrawable(R.id.tv_two, getDrawable(R.drawable.equipment_icon_select));
        } else if (3 == validSum) {
            viewFinder.setDrawable(R.id.tv_three, getDrawable(R.drawable.equipment_icon_select));
        } else if (4 == validSum) {
            viewFinder.setDrawable(R.id.tv_unlimited, getDrawable(R.drawable.equipment_icon_select));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_valid_sum;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity; a result set after
        // finishing would not reach the caller.
        Intent intent = new Intent();
        intent.putExtra("SUM", validSum);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All four ticks are cleared first so that only the tapped row shows one; a tap on any
        // other view leaves every row cleared and validSum unchanged.
        viewFinder.clearDrawable(R.id.tv_one);
        viewFinder.clearDrawable(R.id.tv_two);
        viewFinder.clearDrawable(R.id.tv_three);
        viewFinder.clearDrawable(R.id.tv_unlimited);
        if (id == R.id.tv_one) {
            validSum = 1;
            viewFinder.setDrawable(R.id.tv_one, getDrawable(R.drawable.equipment_icon_select));
        } else if (id == R.id.tv_two) {
            validSum = 2;
            viewFinder.setDrawable(R.id.tv_two, getDrawable(R.drawable.equipment_icon_select));
        } else if (id == R.id.tv_three) {
            validSum = 3;
            viewFinder.setDrawable(R.id.tv_three, getDrawable(R.drawable.equipment_icon_select));
        } else if (id == R.id.tv_unlimited) {
            validSum = 4;
            viewFinder.setDrawable(R.id.tv_unlimited, getDrawable(R.drawable.equipment_icon_select));
        }
    }
}
