/*
 * Shows a camera's recordings on two pages: camera-side records at page 0 and TF-card records at
 * page 1, switched by radio tabs. For OD devices the tabs are hidden and a title is shown, so the
 * screen stays on page 0. Both fragments get the same Bundle holding the camera. The TF-details
 * nav text (NavBar_RightText11) depends on two pieces of state. tfPageSelected is set by the page
 * listener, and tfInfo is passed in through setTfInfo. The text is shown, and its click acts, only
 * while page 1 is showing and the card status is not "0". isTfRecording and setNavBarVisible are
 * public hooks for other callers.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsania.avlib.model.TfCardInfo;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.ui.fragment.CameraRecordFragment;
import com.welnetra.common.ui.fragment.TFRecordFragment;
import com.welnetra.common.util.FragmentVisibility;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

public class RecordActivity extends BaseActivity {

    private RadioGroup tabGroup;
    private NoScrollViewPager viewPager;
    private RadioButton leftTabButton;
    private RadioButton rightTabButton;
    private TFRecordFragment tfRecordFragment;
    private CameraRecordFragment cameraRecordFragment;

    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * Taken from "intent_type", default 1. A value of 1 opens page 0, and any other value opens
     * page 1; OD devices ignore it.
     */
    private int initialType;
    private CameraBean cameraBean;
    /**
     * Null until setTfInfo is called; while null the details text stays hidden and its click does
     * nothing.
     */
    private TfCardInfo tfInfo;
    private boolean tfPageSelected;


    @Override
    protected int getLayoutId() {
        return R.layout.record_activity;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        initialType = getIntent().getIntExtra("intent_type", 1);
    }

    @Override
    protected void initView() {
        viewPager = (NoScrollViewPager) viewFinder.getView(R.id.cotentView);
        viewPager.setScroll(false);
        tabGroup = (RadioGroup) viewFinder.getView(R.id.fragment_rg);
        leftTabButton = (RadioButton) viewFinder.getView(R.id.fragment_rb_left);
        rightTabButton = (RadioButton) viewFinder.getView(R.id.fragment_rb_right);
        viewFinder.setOnClickListener(R.id.NavBar_RightText11, this);

        // For OD devices currentIndex keeps its initial 0, so the pager opens on camera records,
        // and no tab listener is attached.
        if (DeviceType.OD == cameraBean.getDeviceType()) {
            tabGroup.setVisibility(View.GONE);
            viewFinder.setVisible(R.id.NavBar_Title, true);
            viewFinder.setText(R.id.NavBar_Title, getString(R.string.video_record));
        } else {
            if (initialType == 1) {
                leftTabButton.setChecked(true);
                currentIndex = 0;
            } else {
                rightTabButton.setChecked(true);
                currentIndex = 1;
            }

            tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.fragment_rb_left) {
                    currentIndex = 0;
                } else if (checkedId == R.id.fragment_rb_right) {
                    currentIndex = 1;
                }
                viewPager.setCurrentItem(currentIndex);
            });
        }


        cameraRecordFragment = new CameraRecordFragment();
        tfRecordFragment = new TFRecordFragment();

        // One Bundle instance is set as the arguments of both fragments.
        Bundle b = new Bundle();
        b.putSerializable("intent_bean", cameraBean);
        cameraRecordFragment.setArguments(b);
        tfRecordFragment.setArguments(b);

        fragments.add(cameraRecordFragment);
        fragments.add(tfRecordFragment);

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void initData() {

    }

    /**
     * A null argument is stored but leaves the nav text's visibility unchanged. For example, on
     * page 1 a status of "1" shows the text and "0" hides it; on page 0 it is always hidden.
     */
    public void setTfInfo(TfCardInfo tfInfo) {
        this.tfInfo = tfInfo;
        if (tfInfo != null) {
            viewFinder.setVisible(R.id.NavBar_RightText11,
                    tfPageSelected && !"0".equals(tfInfo.getTfStatus()));
        }
    }

    /**
     * Reports the TF fragment's isResumed flag, and false once onDestroy has cleared the
     * reference.
     */
    public boolean isTfRecording() {
        if (tfRecordFragment != null) {
            return tfRecordFragment.isResumed;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.NavBar_LeftFirst) {
            finish();
        } else if (id == R.id.NavBar_RightText11) {
            // Repeats the visibility conditions, so a click that arrives while they fail opens
            // nothing.
            if (tfInfo != null && !"0".equals(tfInfo.getTfStatus()) && tfPageSelected) {
                Intent intent = new Intent(RecordActivity.this, TFInfoActivity.class);
                intent.putExtra("intent_bean", tfInfo);
                intent.putExtra("intent_string", cameraBean.getCameraName());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these makes isTfRecording return false and lets the page listener's null checks
        // skip both fragments.
        cameraRecordFragment = null;
        tfRecordFragment = null;
    }

    @Override
    public void onBackPressed() {
        // Back leaves only when FragmentVisibility reports no visible fragment; otherwise the
        // press is consumed here and nothing happens.
        if (!FragmentVisibility.hasVisibleFragment(this)) {
            super.onBackPressed();
            finish();
        }
    }

    public void setNavBarVisible(boolean visible) {
        viewFinder.setVisible(R.id.NavBar, visible);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position,
                                   float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * tfPageSelected mirrors "page 1 is showing" for the onClick check. The right nav text is
         * hidden on page 0 and shown again on page 1 when the card info allows the details screen.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    leftTabButton.setChecked(true);
                    tfPageSelected = false;
                    if (tfRecordFragment != null) {
                        // Lifecycle callbacks are called directly so only the shown page's
                        // fragment is resumed.
                        tfRecordFragment.onPause();
                    }
                    if (cameraRecordFragment != null) {
                        cameraRecordFragment.onResume();
                    }
                    viewFinder.setVisible(R.id.NavBar_RightText11, false);
                    break;
                case 1:
                    tfPageSelected = true;
                    rightTabButton.setChecked(true);
                    if (cameraRecordFragment != null) {
                        cameraRecordFragment.onPause();
                    }
                    if (tfRecordFragment != null) {
                        tfRecordFragment.onResume();
                    }
                    viewFinder.setVisible(R.id.NavBar_RightText11,
                            tfInfo != null && !"0".equals(tfInfo.getTfStatus()));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
