/*
 * Decides where the app goes after launch. If the privacy agreement has not been accepted, a
 * dialog with two tappable links is shown; otherwise a countdown runs on the main-thread handler.
 * The countdown, the agree button and a tap on the jump view all end in navigateToNextScreen. That
 * method records the first launch in device storage, calls onTaskError with either the user id or
 * "0_logout", and replaces this activity with the login or home screen. The back key is swallowed
 * during this step.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;

public class SplashActivity extends BaseActivity {
    private android.os.Handler handler = new android.os.Handler();
    /**
     * Counts down from 2. The runnable shows the current value before decrementing, so the texts
     * 2, 1 and 0 appear one second apart. Navigation happens on the third run, when the value
     * reaches -1.
     */
    private int secondsLeft = 2;

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            viewFinder.setText(R.id.Splash_Jump,getString(R.string.start_time,secondsLeft));
            secondsLeft--;
            if (secondsLeft < 0) {
                handler.removeCallbacks(this);
                navigateToNextScreen();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };


    private void navigateToNextScreen() {
        // A missing or false "NOT_FIRST" flag counts as first launch, and that pass writes the
        // flag. So only the very first launch takes this branch, and it goes to login whatever
        // account is stored.
        boolean isFirstLaunch = !DeviceNotifier.getInstance(ProjectContext.appContext).getBoolean("NOT_FIRST");
        Class<?> targetClass;

        if (isFirstLaunch) {
            DeviceNotifier.getInstance(ProjectContext.appContext).putBoolean("NOT_FIRST", true);
            BaseContext.instance.onTaskError(2, "0_logout");
            targetClass = LoginActivity.class;
        } else {
            if (AccountManager.getInstance().isLoggedIn()) {
                BaseContext.instance.onTaskError(2, "" + AccountManager.getInstance().getUserId());
            } else {
                BaseContext.instance.onTaskError(2, "0_logout");
            }
            // Home opens only when the account reports logged in and also has a non-empty user id.
            // A logged-in state with an empty id still falls back to login.
            targetClass = (AccountManager.getInstance().isLoggedIn() && !StringChecks.isEmptyOrNullString(AccountManager.getInstance().getUserId())) ? HomeActivity.class : LoginActivity.class;
        }
        viewFinder.startActivityAndFinish(this, targetClass, true);
    }

    private void showPrivacyDialog(String hint, String confirmText) {
        // The link ranges 24–32 and 33–39 are fixed character offsets into hint. The privacy_text
        // resource must hold the two link words at exactly those positions in every language, or
        // the links cover the wrong characters. If the text is shorter, setSpan throws.
        SpannableString span = new SpannableString(hint);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                intent.putExtra("intent_string",
                        ApiClient.getInstance().agreeUserHtmlUrl + (AndroidUtils.getLanguage().equals("en") ? "?l=en-us" : ""));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 24, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                intent.putExtra("intent_string",
                        ApiClient.getInstance().privacyHtmlUrl + (AndroidUtils.getLanguage().equals("en") ? "?l=en-us" : ""));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 33, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4848")), 24, 32, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4848")), 33, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        DialogHelper.getInstance().showRichMessage(this, getResources().getString(R.string.tips), span,
                confirmText, getResources().getString(R.string.disagree), getResources().getString(R.string.agree),
                false, buttonType -> {
                    // The right button stores ISAUTHORIZATION, which onResume checks, so later
                    // launches skip the dialog and run the countdown. This time it navigates at
                    // once without a countdown. The left button closes every activity on the
                    // stack.
                    if (buttonType == DialogHelper.ButtonType.RIGHT) {
                        ProjectContext.preferences.putBoolean("ISAUTHORIZATION", true);
                        navigateToNextScreen();
                    } else if (buttonType == DialogHelper.ButtonType.LEFT) {
                        ActivityStack.getInstance().finishAll();
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initStatusBar() {
        setStatusBarColor(R.color.alpha);
    }

    @Override
    protected void initData() {
        viewFinder.setVisible(R.id.Splash_Jump, false);
    }

    @Override
    protected void initView() {
        viewFinder.setOnClickListener(R.id.Splash_Jump, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. While the flag is unset, coming back from the agreement pages
        // shows the dialog again. Once it is set, each resume posts the countdown, which continues
        // from the current secondsLeft.
        if (!ProjectContext.preferences.getBoolean("ISAUTHORIZATION")) {
            showPrivacyDialog(getResources().getString(R.string.privacy_text), getResources().getString(R.string.regulations));
        } else {
            handler.post(countdownRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Splash_Jump) {
            // Cancels the pending tick so the countdown cannot navigate a second time after this
            // tap.
            handler.removeCallbacks(countdownRunnable);
            navigateToNextScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
