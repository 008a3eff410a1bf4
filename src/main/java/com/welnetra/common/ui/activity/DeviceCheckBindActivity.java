/*
 * Polls whether a newly configured device has been bound, or has come back online after a Wi-Fi
 * reset, while counting down from 120 seconds. A Handler runs tickTask once a second, and
 * onCountdownTick re-posts it until the countdown stops. Every fifth second, checkBindStatus
 * queries DeviceBindChecker, the singleton that also supplies the device in initView. A success
 * ends polling through openNextPage, and bind error codes 2 to 4 end it with a dialog. Reaching
 * zero opens BindFailActivity. The lifecycle pauses and resumes the countdown, and checkEnded
 * keeps onResume from restarting it once a result has arrived.
 */
package com.welnetra.common.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.base.ResultListener;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

/**
 * Polls the bind status of a newly configured device while counting down.
 */
public class DeviceCheckBindActivity extends BaseActivity {

    private CommonNavBar navBar;

    /**
     * Remaining seconds, shown to the user; it is decremented once per tick and never reset, so
     * pausing and resuming continue from where it stopped.
     */
    private int countdownSeconds = 120;
    /**
     * Set in initView from DeviceBindChecker; initData and every status check read it.
     */
    private DeviceType device;
    private ForegroundColorSpan highlightSpan;
    private Handler handler = new Handler();
    /**
     * Set by pauseCountdown so that a tick already running does not post the next one.
     */
    private boolean paused = false;
    /**
     * Becomes true once a check result has ended polling, so later resumes do not restart the
     * countdown.
     */
    private boolean checkEnded = false;

    @Override
    protected void initData() {
        // Relies on device having been set in initView; a Wi-Fi reset flow gets the reset title,
        // otherwise the connect title.
        navBar.setTitle(context.getString(
                device.isResultWifi() ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));
    }

    @Override
    protected void initView() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, "");
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                ActivityStack.getInstance().popTo(HomeActivity.class);
            }
        });

        device = DeviceBindChecker.getInstance().getDevice();
        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.default_colorPrimary));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wirelessdevice_checkbind;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any queued tick before the handler is dropped; pauseCountdown checks for this
        // null handler.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while the screen is hidden; onResume posts a fresh tick.
        pauseCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts at most one tick, and onPause removes it, so resuming never leaves two
        // ticks queued.
        if (!checkEnded) {
            startCountdown();
        }
    }

    private void gotoBindFail() {
        // Removes the tick that onCountdownTick has just re-posted before this call.
        pauseCountdown();
        ViewFinder.startActivity(this, BindFailActivity.class);
        finish();
    }

    private void openNextPage(String deviceId) {
        // Set before the dialog or new screen appears, so the onResume that follows will not
        // restart polling.
        checkEnded = true;
        pauseCountdown();
        if (device.isResultWifi()) {
            DialogHelper.getInstance().showSimpleMessage(DeviceCheckBindActivity.this,
                    getString(R.string.WirelessDevice_Dialog_ResetWifiSuccess),
                    getString(R.string.Common_btn_Sure), false,
                    button -> {
                        // For a Wi-Fi reset, confirming the dialog returns to the nearest of these
                        // screens in the stack.
                        ActivityStack.getInstance().popTo(HomeActivity.class,
                                DeviceInfoActivity.class,
                                CameraSettingsActivity.class,
                                LockSettingsActivity.class);
                    });
        } else {
            // For a new binding, the scene selection screen gets the returned device id, the
            // device type and the bind flag; the stack is then cut back to home plus that screen.
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("intent_string", deviceId);
            intent.putExtra("DeviceType", device);
            intent.putExtra("IS_BIND", true);
            startActivity(intent);
            ActivityStack.getInstance().popTo(HomeActivity.class,
                    SelectedSceneActivity.class);
        }
    }

    private void checkBindStatus(){
        // A Wi-Fi reset with a known UUID only needs to confirm that the device is online; any
        // other case asks whether the binding has completed.
        if (device.isResultWifi() && !StringChecks.isEmptyOrNullString(device.getDeviceUUID())) {
            DeviceBindChecker.getInstance().checkOnline(device.getDeviceUUID(), new ResultListener<String>() {
                @Override
                public void onError(int errorCode, String message) {
                    // An online-check error only shows a toast, and polling continues at the next
                    // fifth second.
                    showToast(message);
                }

                @Override
                public void onSuccess(String resultObj) {
                    openNextPage(resultObj);
                }
            });
        }else{
            DeviceBindChecker.getInstance().checkBindStatus(new ResultListener<String>() {
                @Override
                public void onError(int errorCode, String message) {
                    // Only codes 2, 3 and 4 are final. Each picks its own message: 2 gives
                    // bind_fail, 3 gives tips 1, 4 gives tips 2. Any other code is ignored, so
                    // polling continues.
                    if (errorCode == 2 || errorCode == 3 || errorCode == 4) {
                        checkEnded = true;
                        pauseCountdown();
                        DialogHelper.getInstance().showSimpleMessage(DeviceCheckBindActivity.this,
                                2==errorCode?getString(R.string.bind_fail):(3==errorCode?getString(R.string.bind_fail_tips_1):getString(R.string.bind_fail_tips_2)),
                                getString(R.string.Common_btn_Sure), false,
                                button -> {
                                    ActivityStack.getInstance().popTo(HomeActivity.class);
                                });
                    }
                }

                @Override
                public void onSuccess(String resultObj) {
                    openNextPage(resultObj);
                }
            });
        }
    }

    private void onCountdownTick() {
        countdownSeconds--;
        updateCountdownText(countdownSeconds);

        // From the initial 120, the first check runs at 115, then 110, and so on down to 0, five
        // seconds apart.
        if (countdownSeconds % 5 == 0) {
            checkBindStatus();
        }
        // The next tick is posted before the zero test; at zero, gotoBindFail removes it again.
        if (!paused) {
            handler.postDelayed(tickTask, 1000L);
        }
        if (countdownSeconds <= 0) {
            gotoBindFail();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void updateCountdownText(int remainSecond) {
        String timeText = getString(R.string.WirelessDevice_text_3, remainSecond);
        SpannableString spannableString = new SpannableString(timeText);
        // Colors every character except the last seven, from index 0 up to length minus 7.
        spannableString.setSpan(highlightSpan, 0, spannableString.length() - 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ViewFinder.setText(R.id.tv_time, spannableString);
    }

    /**
     * Built from a method reference, so removeCallbacks can match the exact Runnable that was
     * posted.
     */
    private Runnable tickTask = this::onCountdownTick;

    private void startCountdown() {
        paused = false;
        // Posts exactly one tick per call; the repeating comes from onCountdownTick re-posting
        // itself.
        handler.postDelayed(tickTask, 1000L);
    }

    private void pauseCountdown() {
        paused = true;
        if (tickTask != null && handler != null) {
            handler.removeCallbacks(tickTask);
        }
    }
}
