/*
 * Main live screen with two tabs in a pager that cannot be swiped: AttentionFragment at index 0
 * and LiveFragment at index 1, opening on index 1. Each resume queries the signed-in user's
 * verification status with an empty account, and the live button uses that status to open
 * verification, show a waiting toast, show the rejection dialog or open StartLiveActivity. Leaving
 * through the nav bar's left button or the back key logs out of the Tencent IM SDK.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.NoScrollViewPager;
import com.selvomex.live.R;
import com.selvomex.live.fragment.AttentionFragment;
import com.selvomex.live.fragment.LiveFragment;

import java.util.ArrayList;

public class LiveBroadcastActivity extends BaseActivity {

    private static final String TAG = LiveBroadcastActivity.class.getName();
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;//切换按钮组
    private RadioButton leftRadio, rightRadio;
    /**
     * initialTab is not assigned anywhere else in this class, so initView takes its else branch
     * and starts on tab 1; currentTab mirrors the pager index.
     */
    private int initialTab = 0, currentTab = 1;
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ImageView headImage;
    /**
     * authStatus is the "auth" string from the last status reply; it stays null until one arrives,
     * and the live button ignores taps until then.
     */
    private String authReason, authStatus;
    private View searchView;
    private AttentionFragment attentionFragment;
    private LiveFragment liveFragment;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_broadcast;
    }

    /**
     * Failures are only logged with the SDK's code and description; success needs no action.
     */
    private void logoutIm() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Log.e("LiveRoomActivity", "code =" + code + "| desc =" + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {
        fetchUserSig();
        // Avatar URL comes from the "profile" value held by the frame manager.
        String imgUrl = ProjectContext.frameManager.getValue("profile");
        ImageLoader.loadImage(headImage, imgUrl) ;
    }

    @Override
    protected void initView() {
        // The search bar comes from a ViewStub and must be inflated before its tv_search child can
        // get a click listener.
        searchView = ((ViewStub) viewHolder.getView(R.id.vs_serach)).inflate();
        viewHolder.setOnClickListener(R.id.navbar_leftfirst, this);
        viewHolder.setOnClickListener(R.id.iv_mine_image, this);
        viewHolder.setOnClickListener(R.id.tv_search, this);
        viewHolder.setOnClickListener(R.id.live, this);
        viewPager = (NoScrollViewPager) viewHolder.getView(R.id.cotentView);
        headImage = (ImageView) viewHolder.getView(R.id.iv_mine_image);
        // With swiping off, only the radio group changes pages.
        viewPager.setScroll(false);
        tabGroup = (RadioGroup) viewHolder.getView(R.id.fragment_rg);
        leftRadio = (RadioButton) viewHolder.getView(R.id.rb_left);
        rightRadio = (RadioButton) viewHolder.getView(R.id.rb_right);
        // The checked tab's text is 18sp and the other 16sp, here and in the listener below.
        if (initialTab == 1) {
            leftRadio.setChecked(true);
            currentTab = 0;
        } else {
            rightRadio.setChecked(true);
            rightRadio.setTextSize(18);
            currentTab = 1;
        }
        // Together with PageChangeListener this keeps radio state and pager page in step: checking
        // a radio moves the page, and a page change checks its radio.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_left) {
                currentTab = 0;
                leftRadio.setTextSize(18);
                rightRadio.setTextSize(16);
            } else if (checkedId == R.id.rb_right) {
                currentTab = 1;
                rightRadio.setTextSize(18);
                leftRadio.setTextSize(16);
            }
            viewPager.setCurrentItem(currentTab);
        });
        // List order must match the tab indices: attention at 0, live at 1.
        attentionFragment = new AttentionFragment();
        liveFragment = new LiveFragment();
        fragments.add(attentionFragment);
        fragments.add(liveFragment);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.navbar_leftfirst) {
            finish();
            logoutIm();
        }else if (i == R.id.iv_mine_image){
            viewHolder.startActivity(this,HomepageActivity.class);

        }else if (i == R.id.live) {
            // Status strings: "0" unverified opens verification, "1" under review shows a toast,
            // "3" rejected shows the reason dialog, "2" verified opens StartLiveActivity; other
            // values do nothing.
            if (TextUtils.isEmpty(authStatus)) return;

            if(authStatus.equals("0")){
                openVerifiedPage();
            }else if(authStatus.equals("1")) {
                showToast("实名认证审核中，请耐心等待审核通过!");
            } else if (authStatus.equals("3")) {
                showVerifyConfirm();
            }else if (authStatus.equals("2")) {
                viewHolder.startActivity(this,StartLiveActivity.class);
            }
        } else if (i == R.id.tv_search) {
            viewHolder.startActivity(this,SearchUserActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back logs out of IM and then passes the key on to the default handling unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            logoutIm();
        return super.onKeyDown(keyCode, event);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Calls onPause on the fragment leaving view and onResume on the one entering, so each
         * fragment can start or stop its own work by tab.
         */
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    //第一页
                    leftRadio.setChecked(true);
                    if (liveFragment != null) {
                        liveFragment.onPause();
                    }
                    if (attentionFragment != null) {
                        attentionFragment.onResume();
                    }

                    break;

                case 1:
                    // 第二页
                    rightRadio.setChecked(true);
                    if (attentionFragment != null) {
                        attentionFragment.onPause();
                    }
                    if (liveFragment != null) {
                        liveFragment.onResume();
                    }
                    break;
            }
        }
    }

    /**
     * Used for status "3": the server's reason is the message, and the right button reopens
     * verification.
     */
    private void showVerifyConfirm(){
        DialogHelper.getInstance()
                .showConfirmMessage(
                        this,
                        authReason,
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.recertification),
                        false,buttonType -> {
                            if (buttonType == DialogHelper.ButtonType.RIGHT)
                                openVerifiedPage();
                        }
                );
    }

    /**
     * The empty account asks for the signed-in user's own record; auth and reason are read at the
     * top level of the result map, whereas HomepageActivity reads them inside "data". Only SUCCESS
     * and FAIL are handled.
     */
    private void loadAuthStatus() {
        ApiClient.getInstance().queryUserFollow(TAG,
                "",
                res -> ApiClient.getInstance()
                        .deliverResult(res, resultCode -> {
                            switch (resultCode) {
                                case SUCCESS:
                                    authStatus = MapUtils.getString(res.getResultMap(),"auth");
                                    authReason=MapUtils.getString(res.getResultMap(),"reason");
                                    break;
                                case FAIL:
                                    showToast(resultCode.getMessage());
                                    break;
                            }
                        })
        );

    }

    private void openVerifiedPage(){
        Intent intent = new Intent(this, VerifiedActivity.class);
        // Differs from HomepageActivity's openVerifiedPage only in passing IS_HOME false.
        intent.putExtra("IS_HOME", false);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume, so a status changed on the verification screens is picked up
        // on return.
        loadAuthStatus();
    }


}
