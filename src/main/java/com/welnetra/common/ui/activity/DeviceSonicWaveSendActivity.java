/*
 * Transmits the WiFi SSID and password to a device as sound through SonicWaveSender, then moves on
 * to DeviceCheckBindActivity. The device type registered in DeviceBindChecker sets the title and
 * decides whether Next queries the server first. While sound plays, the send button is hidden and
 * the SonicWare_GV view is shown. onPlayEnd, the VoicePlayerListener callback, restores both. The
 * sender is stopped in onStop and released in onDestroy.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.LogUtils;
import com.galsania.sdlib.SonicWaveSender;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

import java.io.UnsupportedEncodingException;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class DeviceSonicWaveSendActivity extends BaseActivity implements VoicePlayerListener {

    private static final String TAG = DeviceSonicWaveSendActivity.class.getName();
    /**
     * Keys are prefixed with the class name, e.g.
     * "com.welnetra.common.ui.activity.DeviceSonicWaveSendActivitySSID".
     */
    public static final String EXTRA_SSID = TAG + "SSID";
    public static final String EXTRA_SSID_PWD = TAG + "SSID_PWD";
    /**
     * SSID and password are read from the intent in initData and used on each send.
     */
    private String ssid;
    private String ssidPassword;
    /**
     * The first send stops this player and clears the field, so later sends skip that step.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private CommonNavBar navBar;
    private DeviceType deviceType;

    @Override
    protected void initData() {
        ssid = getIntent().getStringExtra(EXTRA_SSID);
        ssidPassword = getIntent().getStringExtra(EXTRA_SSID_PWD);
        deviceType = DeviceBindChecker.getInstance().getDevice();
        navBar.setTitle(context.getString(deviceType.isResultWifi() ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, "");
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                ActivityStack.getInstance().finishAllExcept(HomeActivity.class);
            }
        });

        viewFinder.setOnClickListener(R.id.SonicWare_Send, this);
        viewFinder.setOnClickListener(R.id.SonicWare_Next, this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_sonicware_send;
    }

    @Override
    protected void setupWindow() {
        // Sets a white status bar and pans the window rather than resizing it when the keyboard
        // opens.
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.SonicWare_Send) {
            // Send is disabled at once to block repeat taps, and onPlayEnd re-enables it a second
            // after playback ends.
            viewFinder.getView(R.id.SonicWare_Send).setEnabled(false);
            startSonicWave();
        } else if (id == R.id.SonicWare_Next) {
            // A reset checks the device on the server before moving on; a new binding goes
            // straight to the check screen.
            if (deviceType.isResultWifi()) {
                checkDeviceBindState();
            } else {
                startActivity(new Intent(this, DeviceCheckBindActivity.class));
            }
        }
    }


    private void startSonicWave() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        viewFinder.setVisible(R.id.SonicWare_Send,false);
        viewFinder.setVisible(R.id.SonicWare_GV,true);
        viewFinder.setEnabled(R.id.SonicWare_Next, false);
        try {
            // The password is masked in the log output.
            LogUtils.log(TAG, "SSID: " + ssid + "  SSID_PWD: ******  userId: " + AccountManager.getInstance().getUserId() + "   appId: YOUR_APP_ID");
            // Without a user id, this goes to login, clears the login state, closes all other
            // screens and returns without sending.
            if (StringChecks.isEmptyOrNullString(AccountManager.getInstance().getUserId())) {
                Intent intent = new Intent(BaseContext.instance, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseContext.instance.startActivity(intent);
                AccountManager.getInstance().clearLoginState(true);
                ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                return;
            }
            // The user id is turned into a string by appending an empty string.
            SonicWaveSender.send(ssid, ssidPassword, AccountManager.getInstance().getUserId() + "", "YOUR_APP_ID", this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onPlayStart(VoicePlayer voicePlayer) {

    }

    @Override
    public void onPlayEnd(VoicePlayer voicePlayer) {

        // The player callback may arrive off the UI thread, so view changes are posted to it.
        runOnUiThread(() -> {
            viewFinder.getView(R.id.SonicWare_Send).setClickable(true);
            viewFinder.setVisible(R.id.SonicWare_Send,true);
            viewFinder.setVisible(R.id.SonicWare_GV,false);
            viewFinder.setEnabled(R.id.SonicWare_Next, true);
        });
        // postDelayed runs on the view's UI thread, so the re-enable lands one second after the
        // other restores.
        viewFinder.getView(R.id.SonicWare_Send).postDelayed(() -> {
            viewFinder.getView(R.id.SonicWare_Send).setEnabled(true);
        }, 1000);
    }

    /**
     * Queries the device by the registered type's UUID and opens the check screen only on success;
     * any other result leaves this screen in place.
     */
    public void checkDeviceBindState() {
        showLoadingDialog();
        ApiClient.getInstance().queryDeviceData(TAG, deviceType.getDeviceUUID(), entity -> {
            ApiClient.getInstance().handleResponse(entity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    startActivity(new Intent(this, DeviceCheckBindActivity.class));
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sender when the screen is destroyed.
        SonicWaveSender.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any sound in progress once the screen is no longer visible.
        SonicWaveSender.stop();
    }
}
