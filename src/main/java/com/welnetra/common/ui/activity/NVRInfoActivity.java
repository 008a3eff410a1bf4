/*
 * Plays an NVR's channels in a paged grid. initData asks InfoPresenter for the channel count and a
 * per-channel play-state string. onInfoLoaded then opens a link through LinkController with this
 * activity as its callback, and onSuccess builds one ConnectParams per channel and hands the list
 * to NVRPlayerLayout in four-per-page mode. Page swipes and the one/four buttons keep the
 * PageIndicatorView in step with the layout's current page and page count. Both the nav bar back
 * icon and the system back key call restartPlaying before finishing.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.galsania.avlib.model.Connection;
import com.galsania.avlib.callback.Callback;
import com.welnetra.common.R;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.devicectrl.InfoPresenter;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.PageIndicatorView;
import com.welnetra.common.widget.avlib.player.NVRPlayerLayout;
import com.welnetra.common.widget.media.bean.ConnectParams;

import java.util.ArrayList;

/**
 * NVR监控播放界面.
 */

public class NVRInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, InfoPresenter.Host, Callback<Connection> {

    private NVRPlayerLayout playerLayout;
    private CameraBean cameraBean;
    /**
     * Holds one character per channel: '1' starts that channel playing, and any other or missing
     * character leaves it off.
     */
    private String playStates;
    /**
     * Set by onInfoLoaded before the link starts; onSuccess builds exactly this many items.
     */
    private int videoCount = 0;
    private ArrayList<ConnectParams> playerItems;
    private InfoPresenter presenter;
    private PageIndicatorView pageIndicator;


    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_device_info_setting, this.getString(R.string.device_play));
        navBar.setOnNavBarClick((pos) -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                playerLayout.restartPlaying();
                finish();
            } else if (pos == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                Intent settingsIntent = new Intent(this, CameraSettingsActivity.class);
                settingsIntent.putExtra("intent_string", cameraBean);
                startActivity(settingsIntent);
            }
        });
    }

    @Override
    protected void initData() {
        // cameraBean is read in initView. A missing bean or an empty camera id closes the screen
        // before any request is made.
        if (cameraBean == null || TextUtils.isEmpty(cameraBean.getCameraId())) {
            logMessage("参数错误");
            finish();
            return;
        }
        // Paired with stopPlayback in onInfoFailed, onSuccess and onFailure.
        registerMediaListener();
        presenter.showInfo(cameraBean.getCameraId());
    }

    @Override
    protected void initView() {
        initNavBar();
        // Here "intent_string" carries the CameraBean, and the same key passes it on to
        // CameraSettingsActivity.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_string");
        playerLayout = (NVRPlayerLayout) viewFinder.getView(R.id.NVRInfo_PlayerLayout);
        presenter = new InfoPresenter(this);
        pageIndicator = (PageIndicatorView) viewFinder.getView(R.id.pageIndex);
        playerLayout.addOnPageChangeListener(this);
        // Sets an initial indicator before any video list has been given to the layout.
        pageIndicator.updateIndicator(0, playerLayout.getPageNumber());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nvr_info;
    }

    @Override
    protected void setupWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.oneTv) {
            // Pressing the active mode does nothing. Switching changes the page count, so the
            // indicator is refreshed and the layout is moved back onto its current page.
            if (playerLayout.getVideoNumber() == NVRPlayerLayout.VideoCount.ONE) {
                return;
            }
            playerLayout.setVideoNumber(NVRPlayerLayout.VideoCount.ONE);
            pageIndicator.updateIndicator(playerLayout.getCurrentPage(), playerLayout.getPageNumber());
            playerLayout.setCurrentItem(playerLayout.getCurrentPage());
            playerLayout.onPageChanged(playerLayout.getCurrentPage());
        } else if (id == R.id.fourTv) {
            if (playerLayout.getVideoNumber() == NVRPlayerLayout.VideoCount.FOUR) {
                return;
            }
            playerLayout.setVideoNumber(NVRPlayerLayout.VideoCount.FOUR);
            pageIndicator.updateIndicator(playerLayout.getCurrentPage(), playerLayout.getPageNumber());
            playerLayout.setCurrentItem(playerLayout.getCurrentPage());
            playerLayout.onPageChanged(playerLayout.getCurrentPage());
        }
    }

    /** The channels are known: the screen connects to the NVR, and onSuccess lays out one tile a channel. */
    @Override
    public void onInfoLoaded(int videoCount, String playStates) {
        this.videoCount = videoCount;
        this.playStates = playStates;
        // The link result comes back to this activity through onSuccess or onFailure.
        LinkController.getInstance().startLinkWithCallback(cameraBean.getCameraId(), this);
    }

    @Override
    public void onInfoFailed(String message) {
        stopPlayback();
        showToast(message);
    }

    @Override
    public void onSuccess(Connection connection) {
        // Results that arrive after the screen has begun finishing are dropped without touching
        // views.
        if (isFinishing()) return;
        stopPlayback();
        runOnUiThread(() -> {
            playerItems = new ArrayList<>();
            // 为每个通道生成播放参数
            for (int i = 0; i < videoCount; i++) {
                ConnectParams params = new ConnectParams();
                params.setLinkHandler(connection.getTimestamp());
                params.setDeviceUUID(cameraBean.getCameraId());
                params.setDirect(connection.isConnected());
                params.setDeviceType(cameraBean.getDeviceType());
                params.setChanel(i);

                char ch;
                // 状态串长度不足时按不播放处理
                try {
                    // Example: with videoCount 4 and playStates "101", channels 0 to 3 get true,
                    // false, true, false. Index 3 lies past the end of the string, so charAt
                    // throws and '0' is used; a null string is handled the same way.
                    ch = playStates.charAt(i);
                } catch (Exception e) {
                    ch = '0';
                }
                // 是否播放该通道
                boolean isPlay = '1' == ch;
                params.setIsPlay(isPlay);
                playerItems.add(params);
            }
            playerLayout.setVideoList(playerItems);
            // After each link success the layout starts in four-per-page mode on page 0, whatever
            // mode was chosen before.
            playerLayout.setVideoNumber(NVRPlayerLayout.VideoCount.FOUR);
            playerLayout.onPageChanged(0);
            pageIndicator.updateIndicator(0, playerLayout.getPageNumber());
        });
    }

    @Override
    public void onFailure(long i, String s) {
        if (isFinishing()) return;

        stopPlayback();
        runOnUiThread(() -> {
            showToast("初始化视频失败，请稍后再试");
        });
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with the swipe, then plays and reports the newly selected
        // page.
        pageIndicator.updateIndicator(position, playerLayout.getPageNumber());
        playerLayout.playCurrentPage(position);
        playerLayout.onPageChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // Behaves like the nav bar back icon: restartPlaying, then finish, without calling the
        // superclass method.
        playerLayout.restartPlaying();
        finish();
    }
}
