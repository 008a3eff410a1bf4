/*
 * Sends Wi-Fi credentials to a device as sound through SonicWaveSender, alongside a hint played
 * from an asset. initData reads the SSID and password from the Intent and the user ID from
 * AccountManager, then schedules playHintSound one second later. Tapping send stops the hint
 * player and starts the sender. The sender's SoundPlayListener swaps the buttons and hint texts on
 * the UI thread as playback starts and ends. onPause discards the hint player, onStop stops the
 * sender, and onDestroy releases it and drops any pending hint callback.
 */
package device.ui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.LogUtils;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;
import device.connect.ConnectMode;
import device.connect.ConnectModeDialog;
import device.manager.DeviceManager2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class SonicWaveSendActivity extends BaseActivity {
    /**
     * Main-thread handler used only to delay the hint sound; it is cleared in onDestroy.
     */
    private Handler handler = new Handler();
    private CommonNavBar navBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sonicware_send;
    }

    @Override
    protected void initView() {
        navBar = viewHolder.getView(R.id.WDevice_NB);
        navBar.setRightIconAndTitle(R.drawable.select_nav_gohome, "");
        // Left closes this screen; right returns home by finishing every activity except the main
        // one.
        navBar.setOnNavBarClick(action -> {
            if (action == NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (action == NavBarPosition.RIGHT_FIRST) {
                ActivityStack.getInstance().finishAllExcept(com.lanmenex.android.ui.activity.MainActivity.class);
            }
        });
        viewHolder.setOnClickListener(R.id.SonicWare_Send, this);
        viewHolder.setOnClickListener(R.id.SonicWare_WFCF, this);
        viewHolder.setOnClickListener(R.id.SonicWare_Next, this);
    }

    @Override
    protected void initData() {
        // getStringExtra yields null for a missing key, and that value is passed to the sender
        // unchanged.
        wifiSsid = getIntent().getStringExtra("WIFI_SSID");
        wifiPassword = getIntent().getStringExtra("WIFI_SSID_PWD");
        isReset = DeviceManager2.getInstance().isResetWifi();
        // Appending an empty string turns the user ID into text for the sender.
        userId = AccountManager.getInstance().getUserId() + "";
        // The title reflects whether DeviceManager2 reports a Wi-Fi reset or a first connection.
        navBar.setTitle(resources.getString(isReset ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));
        // If the screen is destroyed within this second, onDestroy removes the pending call.
        handler.postDelayed(this::playHintSound, 1000);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.SonicWare_Send) {
            sendWifiConfig();
        } else if (i == R.id.SonicWare_WFCF) {
            // Opens ConnectModeDialog for mode WFNCF, passing the current device type's tag.
            new ConnectModeDialog(this, ConnectMode.WFNCF, DeviceManager2.getInstance().getDeviceType().getDeviceTAG());
        } else if (i == R.id.SonicWare_Next) {
            startActivity(new Intent(this, WirelessDeviceCheckBind.class));
        }
    }

    /**
     * Created with the activity and set to null once stopped; after that, playHintSound returns at
     * once.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    public void playHintSound() {
        try {
            // Null once onPause or sendWifiConfig has discarded the player, for example when send
            // is tapped within the first second.
            if (mediaPlayer == null) {
                return;
            }
            // The descriptor's offset and length pick the MP3 out of the packaged assets;
            // prepare() blocks until the player is ready, and then playback starts.
            AssetFileDescriptor fileDescriptor = BaseContext.instance.getAssets().openFd("TurnUpVolume.mp3");
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            LogUtils.log(e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the hint when the screen loses focus; dropping the reference makes later hint
        // calls skip it.
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts any sound transmission once the screen is no longer visible.
        com.galsania.sdlib.SonicWaveSender.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sender, and removing the handler's callbacks ensures no delayed hint runs
        // after destruction.
        com.galsania.sdlib.SonicWaveSender.release();
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isReset;
    private String wifiSsid;
    private String wifiPassword;
    private String userId;

    private void sendWifiConfig() {
        // The hint is stopped first so it does not play over the transmitted sound.
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }

        try {
            // The listener reports the start and end of this transmission back to this activity.
            com.galsania.sdlib.SonicWaveSender.send(wifiSsid, wifiPassword, userId, "", new SoundPlayListener(this));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only printed, and the UI stays in its idle state.
            e.printStackTrace();
        }
    }

    /**
     * Each callback posts its view changes through runOnUiThread, so the views are updated on the
     * main thread whichever thread the sender uses.
     */
    private static class SoundPlayListener implements VoicePlayerListener {
        final SonicWaveSendActivity activity;

        SoundPlayListener(SonicWaveSendActivity sonicWaveSendActivity) {
            activity = sonicWaveSendActivity;
        }

        @Override
        public void onPlayStart(VoicePlayer voicePlayer) {
            // While sending, the send button is hidden, SonicWare_GV is shown and Next is
            // disabled, so the user cannot move on mid-transmission.
            activity.runOnUiThread(() -> {
                activity.viewHolder.setVisible(R.id.SonicWare_Send, false);
                activity.viewHolder.setVisible(R.id.SonicWare_GV, true);
                activity.viewHolder.setEnabled(R.id.SonicWare_Next, false);
            });
        }

        @Override
        public void onPlayEnd(VoicePlayer voicePlayer) {
            // At the end, the hint texts switch to the follow-up messages and the buttons return
            // to the idle state with Next enabled.
            activity.runOnUiThread(() -> {
                activity.viewHolder.setText(R.id.hintTv1, activity.getString(R.string.SonicWareSend_Text_3));
                activity.viewHolder.setText(R.id.hintTv2, activity.getString(R.string.SonicWareSend_Text_4));
                activity.viewHolder.setVisible(R.id.SonicWare_Send, true);
                activity.viewHolder.setVisible(R.id.SonicWare_GV, false);
                activity.viewHolder.setEnabled(R.id.SonicWare_Next, true);
            });
        }
    }
}
