/*
 * Shows the first-launch guide as a ViewPager with one full-screen image per entry in guideImages
 * and a matching row of indicator images. onPageSelected marks the indicator for the current page
 * and shows the guide_go button only on the last page. Tapping either the last page image or
 * guide_go opens MainActivity.
 */
package com.lanmenex.android.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmenex.android.R;

import commonbase.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Guide pages shown on first launch</p>
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Each entry produces one page and one indicator, so the page count, the indicator count and
     * the last-page index all follow the length of this array.
     */
    private static final int[] guideImages = new int[]{
            2131231434,
            2131231435,
            2131231436
    };
    protected ViewPager viewPager;
    protected LinearLayout indicatorLayout;
    protected List<View> pages;
    protected GuidePagerAdapter pagerAdapter;

    /**
     * Holds the indicator now marked as current, so onPageSelected can switch it back before
     * marking the next one.
     */
    protected ImageView currentIndicator;

    @Override
    protected int setContentById() {
        setWindowFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return 2131427421;
    }

    @Override
    protected void initView() {
        // Guide pages
        viewPager = viewUtils.getView(R.id.guide_pager);
        viewPager.addOnPageChangeListener(this);
        indicatorLayout = viewUtils.getView(R.id.guide_dots_container);
    }

    @Override
    protected void initData() {
        // Layout params
        LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Guide pages
        pages = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            // Page
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(pageLayoutParams);
            imageView.setImageResource(guideImages[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Only the last page's image gets a click listener, so a tap on an earlier page does
            // nothing.
            if (i == guideImages.length - 1) {
                imageView.setOnClickListener(this);
            }
            pages.add(imageView);
            // Indicator
            ImageView indicator = new ImageView(this);
            indicator.setLayoutParams(indicatorLayoutParams);
            indicator.setPadding(20, 20, 20, 20);
            indicator.setImageResource(2131231368);
            indicatorLayout.addView(indicator);
        }
        // Set Adapter
        pagerAdapter = new GuidePagerAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);
        // Default position
        currentIndicator = (ImageView) indicatorLayout.getChildAt(0);
        if (currentIndicator != null) {
            currentIndicator.setImageResource(2131231367);
        }
        viewUtils.setOnClickListener(R.id.guide_go, this);
    }

    @Override
    public void onClick(View view) {
        // Both the last page image and guide_go reach this method, and both open MainActivity.
        viewUtils.startActivity(this, MainActivity.class);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // none
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // none
    }

    @Override
    public void onPageSelected(int i) {
        // Go button
        viewUtils.setVisible(R.id.guide_go, i == guideImages.length - 1);

        if (currentIndicator != null) {
            currentIndicator.setImageResource(2131231368);
        }
        // getChildAt returns null for an index with no child view, so the null check that follows
        // avoids marking a missing indicator.
        currentIndicator = (ImageView) indicatorLayout.getChildAt(i);
        if (currentIndicator != null) {
            currentIndicator.setImageResource(2131231367);
        }
    }
}
