/*
 * Two-page screen with photos at page 0 and videos at page 1, switched by a pair of radio buttons.
 * A tab change sets currentIndex and moves the pager. A page change checks the matching button,
 * pauses the fragment being hidden and resumes the one shown. Between them, the two listeners keep
 * the checked button and the visible page in step. initialIndex decides which tab is checked at
 * start.
 */
package com.welnetra.common.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.ui.fragment.PhotosFragment;
import com.welnetra.common.ui.fragment.VideosFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity {

    private RadioGroup tabGroup;
    private NoScrollViewPager viewPager;
    private RadioButton leftTabButton;
    private RadioButton rightTabButton;
    private PhotosFragment photosFragment;
    private VideosFragment videosFragment;
    /**
     * List order sets the page index, with photos first and videos second, and the adapter reads
     * it in that order.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * A value of 1 starts on the left (photos) tab and any other value starts on the right;
     * nothing in this class changes it from 1.
     */
    private int initialIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initView() {
        viewPager = (NoScrollViewPager) viewFinder.getView(R.id.cotentView);
        viewPager.setScroll(false);
        tabGroup = (RadioGroup) viewFinder.getView(R.id.fragment_rg);
        leftTabButton = (RadioButton) viewFinder.getView(R.id.fragment_rb_left);
        rightTabButton = (RadioButton) viewFinder.getView(R.id.fragment_rb_right);

        // The button is checked before the change listener is attached, so this only sets
        // currentIndex; the pager moves at the end of initView, once its adapter exists.
        if (initialIndex == 1) {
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
            // onPageSelected then checks the same button again; a RadioGroup raises no change for
            // a button that is already checked, so the two listeners do not call each other in a
            // loop.
            viewPager.setCurrentItem(currentIndex);
        });

        photosFragment = new PhotosFragment();
        videosFragment = new VideosFragment();

        fragments.add(photosFragment);
        fragments.add(videosFragment);
        // The adapter is built only after both fragments are in the list, so it sees both pages.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst) {
            finish();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position,
                                   float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    leftTabButton.setChecked(true);
                    if (videosFragment != null) {
                        // Calls the fragments' lifecycle methods directly when the page changes;
                        // the null checks guard against fragments that were never created.
                        videosFragment.onPause();
                    }
                    if (photosFragment != null) {
                        photosFragment.onResume();
                    }
                    break;
                case 1:
                    rightTabButton.setChecked(true);
                    if (photosFragment != null) {
                        photosFragment.onPause();
                    }
                    if (videosFragment != null) {
                        videosFragment.onResume();
                    }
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
