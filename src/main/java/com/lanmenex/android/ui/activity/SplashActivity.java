/*
 * Shows the launch screen. If the app was opened from a link carrying invite_code, it goes
 * straight to MainActivity with that code. Otherwise it shows the ad image that MainActivity saved
 * earlier and counts down before moving on. countdownTask, onResume, onPause and the click handler
 * all post or remove the same Runnable on one Handler, and all of them end in jumpToNextPage.
 * jumpToNextPage picks WelcomeActivity on the first launch and MainActivity after that.
 */
package com.lanmenex.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MsgUtil;
import com.norbenia.projectframe.util.SpUtil;
import com.lanmenex.android.R;

import commonbase.app.BaseContext;
import commonbase.ui.activity.BaseActivity;
import commonbase.ui.activity.BrowserActivity;

public class SplashActivity extends BaseActivity {
    private String adUrl;
    private String adImage;
    Handler handler = new Handler();
    /**
     * countdownTask shows this value and then decrements it. It reaches -1 only when the countdown
     * has finished.
     */
    int countdown = 3;
    /**
     * While true, onResume resumes the countdown. Opening the ad URL sets it to false, and the
     * next onResume then jumps on at once.
     */
    private boolean shouldJumpOnResume = true;

    @Override
    protected void setContentViewBefore() {
        setFullScream();
    }

    @Override
    protected int setContentById() {
        return 2131427416;
    }

    @Override
    protected void initView() {
        viewUtils.setOnClickListener(R.id.splash_tv_status, this);
    }

    @Override
    protected void initData() {
        // Opened with an invite link?
        Uri uri = getIntent().getData();
        // A non-empty invite_code leads straight on to MainActivity; otherwise the ad and
        // countdown start.
        if (uri != null) {
            // A non-empty invite_code clears the activity stack, hands the code to MainActivity
            // under "intent_bean", and finishes this screen without loading the ad.
            String invite_code = uri.getQueryParameter("invite_code");
            if (!TextUtils.isEmpty(invite_code)) {
                ActivityStack.getInstance().finishAll();
                MsgUtil.log("invite_code");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("intent_bean", invite_code);
                startActivity(intent);
                finish();
                return;
            }
        }
        // Init ad view
        loadSplashAd();
        // Count down
        handler.post(countdownTask);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.splash_tv_status) {
            // Tapping the status text skips what is left of the countdown.
            handler.removeCallbacks(countdownTask);
            jumpToNextPage();
        } else if (v.getId() == R.id.splash_wv) {
            if (!TextUtils.isEmpty(adUrl)) {
                // Do not jump, stop the countdown
                handler.removeCallbacks(countdownTask);
                // Open URL
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("intent_string", adUrl);
                startActivity(intent);
                // Jump on resume
                shouldJumpOnResume = false;
            }
        }
    }

    @Override
    protected void onResume() {
        // When returning from the ad browser, the splash screen moves on straight away.
        if (!shouldJumpOnResume) {
            jumpToNextPage();
        } else if (countdown >= 0) {
            // removeCallbacks comes first so that the post from initData and this one do not both
            // run the task. Each resume also shows the current count again right away.
            handler.removeCallbacks(countdownTask);
            handler.post(countdownTask);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removing the task while paused keeps the countdown from jumping on while the screen is
        // in the background.
        handler.removeCallbacks(countdownTask);
        super.onPause();
    }

    /**
     * 加载广告图和URL
     */
    private void loadSplashAd() {
        // Both values were written by MainActivity.onDateReturn from an earlier splash-ad reply.
        // When there is no image, a bundled image is shown, and when there is no URL the ad cannot
        // be tapped.
        adUrl = BaseContext.preferences.getString("SPLASH_AD_URL");
        adImage = BaseContext.preferences.getString("SPLASH_AD_IMAGE");
        if (!TextUtils.isEmpty(adImage)) {
            viewUtils.loadImage(R.id.splash_wv, adImage);
        } else {
            // Default image
            viewUtils.setImageResource(R.id.splash_wv, 2131231089);
        }
        if (!TextUtils.isEmpty(adUrl)) {
            // Click to open it in browser
            viewUtils.setOnClickListener(R.id.splash_wv, this);
        }
    }

    // Count down for ad
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // With countdown at 3, ticks at 0, 1, 2 and 3 seconds show 3, 2, 1 and 0. The fourth
            // tick takes it to -1 and calls jumpToNextPage, so the screen moves on after about
            // three seconds.
            viewUtils.setText(R.id.splash_tv_status, (CharSequence) BaseContext.appResources.getString(2131624615, countdown));
            countdown--;
            if (countdown < 0) {
                handler.removeCallbacks(countdownTask);
                jumpToNextPage();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 页面跳转
     */
    final void jumpToNextPage() {
        // Check City
        String city = BaseContext.preferences.getString("current_city");
        // An empty current_city is set to a default value before either next screen opens.
        if (TextUtils.isEmpty(city)) {
            // Not set
            BaseContext.preferences.putString("current_city", "全国");
        }
        // NOT_FIRST is set before the guide opens, so the guide pages appear only on the first
        // launch and later launches go to MainActivity.
        if (SpUtil.getInstance(BaseContext.appContext).getBoolean("NOT_FIRST")) {
            // To main
            viewUtils.startActivityAndFinish(this, MainActivity.class, true);
        } else {
            // Go to welcome and guide page
            SpUtil.getInstance(BaseContext.appContext).putBoolean("NOT_FIRST", true);
            viewUtils.startActivityAndFinish(this, WelcomeActivity.class, true);
        }
    }

}
