/*
 * Full-screen pager over the screenshot list passed from the grid. It opens at the tapped index
 * and offers a page counter and a delete action. initView wires the nav bar and finds the pager;
 * initData reads the list, the start index and the device id, attaches the adapter and jumps to
 * the index. A delete sets isModified. exitPreview, reached from the nav arrow, the system back
 * and deleting the last shot, returns RESULT_OK only in that case, which makes the grid refresh.
 */
package com.welnetra.common.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.ScreenshotPagerAdapter;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenShotPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ScreenshotPagerAdapter adapter;
    private List<Map<String, Object>> screenShots = new ArrayList<>();
    /**
     * Index into screenShots of the page on screen. onPageSelected keeps it current, and
     * deleteCurrent reads it.
     */
    private int currentPage;
    private CommonNavBar navBar;
    /**
     * Set after any successful delete. It decides whether exitPreview reports RESULT_OK.
     */
    private boolean isModified;
    private String deviceId;

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("intent_string");
        // Same keys the grid writes: "intent_bean" is the list, "intent_int" the tapped index,
        // "intent_string" the device id.
        screenShots = (List<Map<String, Object>>) getIntent().getSerializableExtra("intent_bean");
        currentPage = getIntent().getIntExtra("intent_int", 0);
        // The counter is 1-based: index 2 of 5 shots shows 3 and 5 in the preview_num format.
        viewFinder.setText(R.id.preview_num, getString(R.string.preview_num, currentPage + 1, screenShots.size()));
        viewPager.addOnPageChangeListener(this);
        adapter = new ScreenshotPagerAdapter(this, screenShots);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.preview_del), getString(R.string.screen_title));
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                exitPreview();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                deleteCurrent();
            }
        });
        viewPager = (ViewPager) viewFinder.getView(R.id.preview_flipper);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_shot_preview;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void exitPreview() {
        // RESULT_OK tells the grid to reload; without a change the screen closes with no result
        // set.
        if (isModified) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        exitPreview();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Also called directly after a delete so that currentPage and the counter follow the
        // pager.
        currentPage = position;
        viewFinder.setText(R.id.preview_num, getString(R.string.preview_num, position + 1, screenShots.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Deletes the shown shot on the server; on success it leaves the pager, the counter follows and
     * the grid is told to reload. The last one deleted closes the preview.
     */
    private void deleteCurrent() {
        if (screenShots.isEmpty()) return;
        // The shot is picked before the request and later removed by object, so the removal hits
        // the same map even if the page changes while the request is running.
        Map<String, Object> shot = screenShots.get(currentPage);
        ApiClient.getInstance().deleteCameraShots(ScreenShotPreviewActivity.class.getName(), deviceId, MapUtils.getString(shot, "shot_id"),
                entity -> ApiClient.getInstance().deliverResult(entity, code -> {
                    // On failure, the list, page and flag stay as they were.
                    if (code != ApiResult.ResultCode.SUCCESS) {
                        showToast(code.getMessage());
                        return;
                    }
                    isModified = true;
                    screenShots.remove(shot);
                    // Removing the only remaining shot closes the preview. isModified is already
                    // set, so the grid gets RESULT_OK.
                    if (screenShots.isEmpty()) {
                        exitPreview();
                        return;
                    }
                    adapter.notifyDataSetChanged();
                    // Reads the pager's index after the data change rather than trusting the old
                    // currentPage. With 3 shots, deleting the second leaves 2 and the counter
                    // shows a total of 2.
                    onPageSelected(viewPager.getCurrentItem());
                }));
    }
}
