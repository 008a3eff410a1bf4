/*
 * Turns user actions on the owning DeviceInfoActivity into device commands sent through ApiClient,
 * and turns the replies into icons, texts, checked states and panel visibility on the activity's
 * viewFinder, ctrlBar, bottomBar and videoPlayer. Several queries keep themselves running: online
 * status through BackgroundThread, music status once a second, and station polling through a
 * Handler. Two-way talk pairs a one-day CountDownTimer, which shows the elapsed time, with an
 * IntercomTask on its own thread; initAudio must run before endTalk, because stopTalk calls
 * audioPlayer.stop(). Direction controls feed onTouch, which sends one step for a short press, or
 * a repeating step after a one-second hold followed by a stop command. The music list and index,
 * the talking flag and channelIndex are shared across these asynchronous callbacks, and
 * channelIndex selects per-channel drawable variants throughout.
 */
package com.welnetra.common.devicectrl;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomPopupWindow;
import com.galsania.avlib.audio.IntercomTask;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.Connection;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.FirmwareUpdater;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.StreamBean;
import com.welnetra.common.dialog.MessageDialog;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.NetworkUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CircleProgressBar;
import com.welnetra.common.widget.SteeringlView;
import com.welnetra.common.widget.media.bean.ConnectParams;

import java.util.ArrayList;
import java.util.Map;

public class DevicePresenter implements View.OnTouchListener {

    /**
     * Tick period of talkTimer in milliseconds, so the elapsed talk time is refreshed about once a
     * second.
     */
    private int tickInterval = 1000;
    /**
     * Countdown length: 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, computed in int
     * arithmetic without overflow. The timer counts down only so that onTick can derive the
     * elapsed time from it.
     */
    private long talkDuration = 1 * 24 * 60 * 60 * 1000;
    private DeviceInfoActivity activity;
    /**
     * Tracks fetched by loadMusicList and read by playMusic, prevMusic, nextMusic, showMusicOps
     * and queryMusicStatus. loadMusicList replaces the whole list without resetting musicIndex,
     * which is why readers check that size is greater than musicIndex before indexing.
     */
    private ArrayList<StreamBean> musicList = new ArrayList<>();
    /**
     * Position of the current track in musicList. prevMusic and nextMusic wrap it at the list
     * ends, and queryMusicStatus moves it to the track whose id matches the device's play_id.
     */
    private int musicIndex = 0;
    /**
     * Set the first time queryOnlineStatus sees online "1", so the password request and
     * camera.setOnline run only once even though that query repeats. Nothing in this class resets
     * it.
     */
    public boolean onlineReported = false;
    /**
     * Set by initAudio. Values 1, 2 and 3 pick the _1/_2/_3 drawable variants for the talk, music
     * and arrow controls. Any other value gets the default drawable, except the arrow buttons,
     * which fall back to the _1 set. showNormalOps uses the custom steering view only when the
     * value is 0.
     */
    private int channelIndex = 0;
    /**
     * True between beginTalkUi and endTalk. toggleTalk reads it to choose the direction of the
     * toggle, showTalkOps reads it to pick the hang-up or call icon, and stopMusic skips its icon
     * update while it is true.
     */
    public boolean talking;
    /**
     * Time of the last accepted toggleTalk. It starts at 0, so the first tap always passes the 500
     * ms check.
     */
    private long lastActionTime;
    /**
     * Holds activity.isMute() as read when a talk begins. beginTalkUi unmutes the sound only in
     * that case, and endTalk mutes again only in that case, so the mute state from before the talk
     * is restored.
     */
    private boolean fullScreenTalk;
    /**
     * Counts down from talkDuration in tickInterval steps. toggleTalk starts it when a talk begins
     * and cancels it when the talk ends.
     */
    CountDownTimer talkTimer = new CountDownTimer(talkDuration, tickInterval) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time is the total minus the remaining time. Five seconds into a talk,
            // millisUntilFinished is about 86,395,000, so 5,000 ms is formatted. The text goes to
            // the inline label, and also to the overlay label in full screen.
            String second = DateUtils.formatDuration(talkDuration - millisUntilFinished);
            activity.viewFinder.setText(R.id.tv_talk_time, second);
            if (activity.fullScreen) {
                activity.videoPlayer.getViewHolder().setText(R.id.tv_full_talk_time, second);
            } else {
                // Outside full screen, the overlay label is hidden again on every tick, whatever
                // made it visible.
                activity.videoPlayer.getViewHolder().setVisible(R.id.tv_full_talk_time, false);
            }
        }

        @Override
        public void onFinish() {
            // Reached only after a full day of talk. It resets just the labels; talking, the
            // intercom and the audio thread are not touched here.
            activity.viewFinder.setText(R.id.tv_start_talk, activity.getString(R.string.open_being_talk));
            activity.viewFinder.setText(R.id.tv_talk_time, "00:00:00");
            if (activity.fullScreen) {
                activity.videoPlayer.getViewHolder().setText(R.id.tv_full_talk_time, "00:00:00");
                activity.videoPlayer.getViewHolder().setVisible(R.id.tv_full_talk_time, false);
            }
        }
    };

    /**
     * Keeps the activity for every later call. All UI updates and camera reads go through its
     * public fields: viewFinder, ctrlBar, bottomBar, videoPlayer and camera.
     */
    public DevicePresenter(DeviceInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Thread currently running audioPlayer. startTalk interrupts any earlier thread before
     * replacing it, and stopTalk interrupts the thread and clears the field.
     */
    private Thread talkThread;
    /**
     * Created by initAudio. startTalk runs it on talkThread and stopTalk calls stop() on it, so
     * initAudio has to run before any talk ends.
     */
    private IntercomTask audioPlayer;

    /**
     * Builds the intercom task from the camera's audio sampling frequency type with the P2P
     * agreement type, and records channelIndex for the drawable choices. A permission denial
     * reported by the task is passed to the UI thread with runOnUiThread before the toast is
     * shown.
     */
    public void initAudio(final CameraBean camera, int channelIndex) {
        this.channelIndex = channelIndex;
        audioPlayer = new IntercomTask(activity, camera.getAudioSamplingFrequencyType(), MediaControl.AgreementType.P2P);
        audioPlayer.setOnPermissionDeniedListener(integer -> activity.runOnUiThread(() -> activity.showToast(activity.getString(R.string.no_permission_audio))));
    }

    /**
     * Decides whether to start a firmware update from the fields that queryVersion read. It
     * returns when latest_version is empty or update_status is "1" or "2". For I9MAX and I10M
     * series devices it also returns when the stored electricity_value is 25 or less. A stored
     * "20" stops here; "30", or no stored value, goes on to FirmwareUpdater.startUpdate.
     */
    private void showUpdateDialog(String version, final String current_version, String updateInfo, String update_status) {
        if (TextUtils.isEmpty(version) || "1".equals(update_status)) {
            return;
        }
        if ("2".equals(update_status)) {
            return;
        }
        if (DeviceType.isI9MAX(activity.camera.getDeviceType()) || DeviceType.isI10MSeries(activity.camera.getDeviceType())) {
            // The value read here is the copy that queryAllStatus saves. If none is stored yet,
            // the battery check is skipped. A non-numeric stored value makes Integer.valueOf throw
            // NumberFormatException.
            String electricity = ProjectContext.frameManager.getString("electricity_value");
            if (!StringChecks.isEmptyOrNullString(electricity)) {
                int lock_elec_value = Integer.valueOf(electricity);
                if (lock_elec_value <= 25) {
                    return;
                }

            }
        }

        // All three listener callbacks are empty, so nothing here reacts to the version,
        // availability or completion events.
        FirmwareUpdater.getInstance().startUpdate(
                activity,
                activity.camera.getCameraId(),
                activity.camera.getDeviceType(),
                current_version,
                version,
                updateInfo,
                update_status,
                false,
                new FirmwareUpdater.UpdateListener() {
                    @Override
                    public void onVersionLoaded(String version) {
                    }

                    @Override
                    public void onUpdateAvailable(boolean force) {
                    }

                    @Override
                    public void onUpdateFinished() {
                    }
                }
        );
    }

    /**
     * Switches the P2P intercom on for this camera, then runs audioPlayer on a fresh thread. Any
     * existing talkThread is interrupted before it is replaced.
     */
    private void startTalk() {
        activity.getCameraId();
        MediaControl.getInstance().p2pSetIntercom(activity.getCameraId(), true);
        if (null != talkThread) {
            talkThread.interrupt();
        }
        talkThread = new Thread(audioPlayer);
        talkThread.start();

    }

    /**
     * Undoes startTalk in order: intercom off, close-voice request with 0, audioPlayer stopped,
     * then the thread interrupted and dropped so that the next startTalk creates a new one.
     */
    private void stopTalk() {
        MediaControl.getInstance().p2pSetIntercom(activity.getCameraId(), false);
        MediaControl.getInstance().p2pToDevieCloseVoice(activity.getCameraId(), 0);
        audioPlayer.stop();
        if (null != talkThread) {
            talkThread.interrupt();
            talkThread = null;
        }
    }

    /**
     * Shows the server-sent message in the cloud dialog. Its click handler opens BrowserActivity
     * at ApiClient's cloudServiceUrl and passes the camera bean, the camera id, a true flag and
     * type "2".
     */
    private void showCloudDialog(String msg) {
        new MessageDialog(activity, R.layout.dialog_cloud_view, null, msg, v -> {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("intent_string", ApiClient.getInstance().cloudServiceUrl);
            intent.putExtra("intent_bean", activity.camera);
            intent.putExtra("intent_boolean", true);
            intent.putExtra("intent_type", "2");
            intent.putExtra("intent_device_Id", activity.camera.getCameraId());
            activity.startActivity(intent);
        }).show();
    }

    /**
     * Proceeds only when the int stored under the camera id is -1. It writes 1 before showing the
     * dialog, so any later call for the same camera returns at the first check for as long as that
     * value stays stored.
     */
    private void showCloudExpiredDialog(String title, String msg) {
        if (-1 == ProjectContext.frameManager.getInt(activity.camera.getCameraId())) {
            ProjectContext.frameManager.putInt(activity.camera.getCameraId(), 1);
            new MessageDialog(activity, R.layout.dialog_cloud_expoler_view, title, msg, view -> {
                Intent intent = new Intent(activity, BrowserActivity.class);
                intent.putExtra("intent_string", ApiClient.getInstance().cloudServiceUrl);
                intent.putExtra("intent_boolean", true);
                intent.putExtra("intent_type", "2");
                intent.putExtra("intent_bean", activity.camera);
                intent.putExtra("intent_device_Id", activity.camera.getCameraId());
                activity.startActivity(intent);
            }).show();
        }
    }

    /**
     * Number of the next pollStatus run. It starts at 1 and stopPoll resets it to 1; reaching 20
     * ends polling with a stream error.
     */
    private int pollCount = 1;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the presenter, so
     * pollTask and ControlRepeatTask run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by stopPoll and cleared by startPoll. While it is set, pollStatus still counts but posts
     * nothing.
     */
    private boolean pollStopped = false;

    /**
     * Kept as one Runnable instance so that stopPoll can remove it with removeCallbacks and
     * startPoll can post it again.
     */
    private Runnable pollTask = () -> pollStatus();

    /**
     * Runs only for cameras whose type id is "RA2" or "BS"; for other types it does nothing and
     * posts nothing. Runs with counts 1 to 19 log and repost one second later. The run that sees
     * 20 calls stopPoll and reports stream error -1, about 20 seconds after startPoll.
     */
    private void pollStatus() {
        if (("RA2".equals(activity.getCamera().getTypeId()) || "BS".equals(activity.getCamera().getTypeId()))) {
            if (pollCount < 20) {
                if (!pollStopped) {
                    logStationInfo(pollCount);
                    handler.postDelayed(pollTask, 1000);
                }
                pollCount++;
            } else {
                stopPoll();
                activity.onStreamError(-1);
            }
        }
    }

    /**
     * Checks the device through queryDeviceInfo. On success it hands over to queryOnlineStatus,
     * which keeps rescheduling itself. On failure, a connected phone shows the camera-offline help
     * without the retry flag, and an unconnected phone shows play_tips_2 with the flag set to
     * true.
     */
    public void wakeDevice(final String deviceId) {
        LogUtils.debug("DeviceInfoPre", "loading lockAwake。。。");
        ApiClient.getInstance().queryDeviceInfo("DeviceInfoPre", deviceId, baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    queryOnlineStatus(deviceId);
                } else {
                    if (NetworkUtils.isNetworkConnected(activity)) {
                        activity.videoPlayer.showErrorRetry(activity.getString(R.string.camera_offline_help), false);
                    } else {
                        activity.videoPlayer.showErrorRetry(activity.getString(R.string.play_tips_2), true);
                    }
                }
            });
        });
    }

    /**
     * Starts or ends a talk, but only while the activity reports a connected stream. A tap less
     * than 500 ms after the last accepted one is dropped without moving lastActionTime. With taps
     * at t, t+300 and t+600 ms, the middle tap is ignored and the third is accepted.
     */
    public void toggleTalk() {
        if (!activity.streamConnected) {
            return;
        }

        long current = System.currentTimeMillis();
        long delta = current - lastActionTime;
        if (delta < 500) {
            return;
        }
        lastActionTime = System.currentTimeMillis();
        if (talking) {
            // endTalk resets the UI, the mute state and the audio before the timer is cancelled.
            endTalk();
            talkTimer.cancel();

        } else {
            // beginTalkUi sets talking to true before stopMusic sends its command, so stopMusic's
            // reply leaves the play icon alone for as long as the talk lasts.
            beginTalkUi();
            talkTimer.start();
            activity.viewFinder.setText(R.id.tv_start_talk, activity.getString(R.string.being_talk));
            //停止播放音乐
            stopMusic();
        }
    }

    /**
     * Writes the lock battery percentage into ctrlBar item 1 and picks an icon band: 0, 1–25,
     * 26–50, 51–75 or 76–100. For example, "40" falls in 26–50 and gets lock_icon_powerb5. A
     * negative value lands in the ≤25 band, and above 100 only the text changes. A non-numeric
     * string throws NumberFormatException.
     */
    public void updateLockPower(String lock_elec_value) {
        if (!StringChecks.isEmptyOrNullString(lock_elec_value)) {
            int lock_value = Integer.valueOf(lock_elec_value);
            activity.ctrlBar.setItemText(1, activity.getString(R.string.door_lock_power, String.valueOf(lock_value)));
            if (lock_value == 0) {
                activity.ctrlBar.setItemIcon(1, R.drawable.lock_icon_powerb0);
            } else if (lock_value <= 25) {
                activity.ctrlBar.setItemIcon(1, R.drawable.lock_icon_powerb25);
            } else if (lock_value <= 50) {
                activity.ctrlBar.setItemIcon(1, R.drawable.lock_icon_powerb5);
            } else if (lock_value <= 75) {
                activity.ctrlBar.setItemIcon(1, R.drawable.lock_icon_powerb75);
            } else if (lock_value <= 100) {
                activity.ctrlBar.setItemIcon(1, R.drawable.lock_icon_powerb10);
            }
        }
    }

    /**
     * Sets the icon and text of ctrlBar item 1 together. "0" gives lock_icon_dooropen with
     * door_not_close, "1" gives lock_icon_open with open_lock, "2" gives lock_icon_antilock with
     * close_lock, and any other non-empty value gives lock_icon_close with lock_in.
     */
    public void updateLockState(String lock_status) {
        if (!StringChecks.isEmptyOrNullString(lock_status)) {
            activity.ctrlBar.setItemIcon(1, "0".equals(lock_status) ? R.drawable.lock_icon_dooropen : "1".equals(lock_status) ? R.drawable.lock_icon_open : "2".equals(lock_status) ? R.drawable.lock_icon_antilock : R.drawable.lock_icon_close);
            activity.ctrlBar.setItemText(1, activity.getString("0".equals(lock_status) ? R.string.door_not_close : "1".equals(lock_status) ? R.string.open_lock : "2".equals(lock_status) ? R.string.close_lock : R.string.lock_in));
        }
    }

    /**
     * Sets up the bars for the device type; the first matching branch wins. In this class, ctrlBar
     * items 0 to 3 carry online state, lock power or state, battery and wifi, and bottomBar item 2
     * carries the light or LED switch.
     */
    public void applyDeviceType(DeviceType deviceType) {
        if (DeviceType.isI9MAX(deviceType) || DeviceType.isI10MSeries(deviceType)) {
            activity.bottomBar.setItemVisible(2, false);
            activity.bottomBar.setItemVisible(3, false);
        } else if (DeviceType.OD == deviceType) {
            // OD devices open the talk panel, hide ctrlBar items 2 to 4 and hide the whole bottom
            // bar.
            showTalkOps(true, false);
            activity.ctrlBar.setItemVisible(2, false);
            activity.ctrlBar.setItemVisible(3, false);
            activity.ctrlBar.setItemVisible(4, false);
            activity.bottomBar.setVisibility(View.GONE);
        } else if (DeviceType.isCH2MSeries(deviceType)) {
            showTalkOps(true, false);
            activity.bottomBar.setVisibility(View.GONE);
            activity.ctrlBar.setItemVisible(2, false);
            activity.ctrlBar.setItemVisible(3, false);
        } else {
            // showNormalOps(false) first clears the panels and checked states. Of the bottom bar,
            // item 2 is then left as it is and items 0, 1, 3 and 4 are hidden, with item 1 shown
            // again for A5 devices.
            showNormalOps(false, deviceType);
            activity.ctrlBar.setItemVisible(2, false);
            activity.ctrlBar.setItemVisible(3, false);
            activity.ctrlBar.setItemVisible(4, false);
            activity.bottomBar.setItemVisible(0, false);
            activity.bottomBar.setItemVisible(1, false);
            activity.bottomBar.setItemVisible(3, false);
            activity.bottomBar.setItemVisible(4, false);
            if (DeviceType.isA5(deviceType)) {
                activity.bottomBar.setItemVisible(1, true);
            }
        }
    }

    /**
     * Uploads a device video_quality value: 0, 1 or 2, the value that applyQuality derives from
     * the UI index. fullScreen picks the full-screen or inline variant of the clarity icon.
     */
    public void setVideoQuality(int quality, boolean fullScreen) {
        String command = CommandBuilder.setSimpleField("video_quality", quality);
        ApiClient.getInstance().uploadDeviceData("video_quality", activity.getCameraId(), command, baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, (ApiResult.ResultCode resultCode) -> {
                // Playback is stopped on every reply, success or not. On success the icon and code
                // rate are updated; a FAIL result shows its message.
                activity.stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    // Device value 0 gives the SD icon and rate "320", 1 gives HD and "640", and 2
                    // gives fluent and "1024"; other values change nothing. Because applyQuality
                    // sends 2 for UI index 0, picking the first option ends with rate "1024",
                    // which qualityToResId maps back to RB_VideoPlayer_SHD.
                    switch (quality) {
                        case 0: {
                            activity.viewFinder.setImageRes(R.id.VideoPlayer_Clarity, fullScreen ? R.drawable.fullscreen_icon_sd : R.drawable.cam_icon_sd);
                            activity.camera.setCodeRate("320");
                            break;
                        }
                        case 1: {
                            activity.viewFinder.setImageRes(R.id.VideoPlayer_Clarity, fullScreen ? R.drawable.fullscreen_icon_hd : R.drawable.cam_icon_hd);
                            activity.camera.setCodeRate("640");
                            break;
                        }
                        case 2: {
                            activity.viewFinder.setImageRes(R.id.VideoPlayer_Clarity, fullScreen ? R.drawable.fullscreen_icon_fluent : R.drawable.cam_icon_fluent);
                            activity.camera.setCodeRate("1024");
                            break;
                        }
                    }
                } else if (resultCode == ApiResult.ResultCode.FAIL) {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * Posted by onTouch on ACTION_DOWN and run one second later if the press has not ended. It
     * sends the direction with step 1, and onTouch sends the stop command on release.
     */
    class ControlRepeatTask implements Runnable {
        int ctrlCode;

        ControlRepeatTask(int ctrlCode) {
            this.ctrlCode = ctrlCode;
        }

        @Override
        public void run() {
            controlStep = 1;
            sendControl(ctrlCode, controlStep);
        }
    }

    /**
     * Time of the last ACTION_DOWN. ACTION_UP compares against it to tell a short press from a
     * hold.
     */
    private long touchDownTime = 0;
    /**
     * The most recent ControlRepeatTask. A short press removes it from the handler before it can
     * run.
     */
    private ControlRepeatTask pendingControl;
    /**
     * Step value sent with the last direction: 0 for a short press from onTouch, 1 once
     * ControlRepeatTask fires after a hold.
     */
    private int controlStep;

    /**
     * Handles the four arrow buttons of each panel and the steering view. Every event re-shows the
     * player controls. Returning true consumes each event, so the view keeps receiving the full
     * gesture through ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        activity.videoPlayer.showControls(true);
        int id = v.getId();
        // Direction codes sent to the device: up 1, down 2, left 3, right 4. Views that are not
        // arrow buttons carry a tag from 0 to 3, which maps to left, up, right and down.
        int param = 4;
        if (id == R.id.iv_ctrl_left || id == R.id.iv_cloud_left) {
            param = 3;
        } else if (id == R.id.iv_ctrl_top || id == R.id.iv_cloud_up) {
            param = 1;
        } else if (id == R.id.iv_ctrl_right || id == R.id.iv_cloud_right) {
            param = 4;
        } else if (id == R.id.iv_ctrl_bottom || id == R.id.iv_cloud_down) {
            param = 2;
        } else {
            // The tag must be a non-null Integer, or the cast or unboxing throws. Tags outside 0–3
            // give 0, which sendControl ignores.
            int direction = (int) v.getTag();
            if (0 == direction) {
                param = 3;
            } else if (1 == direction) {
                param = 1;
            } else if (2 == direction) {
                param = 4;
            } else if (3 == direction) {
                param = 2;
            } else {
                param = 0;
            }
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (id == R.id.iv_ctrl_left || id == R.id.iv_ctrl_top || id == R.id.iv_ctrl_right || id == R.id.iv_ctrl_bottom || id == R.id.iv_cloud_left || id == R.id.iv_cloud_up || id == R.id.iv_cloud_right || id == R.id.iv_cloud_down) {
                    // Only the eight arrow buttons get the pressed state; tagged steering views do
                    // not.
                    v.setPressed(true);
                }
                touchDownTime = System.currentTimeMillis();
                LogUtils.print(touchDownTime);
                pendingControl = new ControlRepeatTask(param);
                // Holding for 1000 ms lets the repeat task send step 1.
                handler.postDelayed(pendingControl, 1000);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // CANCEL is treated like UP, so a gesture taken over by a parent still releases the
            // control.
            case MotionEvent.ACTION_UP: {
                if (id == R.id.iv_ctrl_left || id == R.id.iv_ctrl_top || id == R.id.iv_ctrl_right || id == R.id.iv_ctrl_bottom || id == R.id.iv_cloud_left || id == R.id.iv_cloud_up || id == R.id.iv_cloud_right || id == R.id.iv_cloud_down) {
                    v.setPressed(false);
                }

                long current = System.currentTimeMillis();
                LogUtils.print(current - touchDownTime);
                // A 300 ms press removes the pending task and sends one step-0 command. A 1500 ms
                // hold has already sent step 1 at 1000 ms and now sends CtrlStop.
                if (current - touchDownTime < 1000) {
                    if (null != pendingControl) {
                        handler.removeCallbacks(pendingControl);
                    }
                    controlStep = 0;
                    sendControl(param, controlStep);
                } else {
                    sendCtrlStop();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Writes the battery into ctrlBar item 2. The text shows the percentage except for I9MAXH and
     * I10M series devices, which get the plain electric label. A non-numeric string throws
     * NumberFormatException.
     */
    public void updateElectric(String lock_elec_value) {
        if (!StringChecks.isEmptyOrNullString(lock_elec_value)) {
            int electricity = Integer.valueOf(lock_elec_value);
            if (!DeviceType.isI9MAXH(activity.camera.getDeviceType()) && !DeviceType.isI10MSeries(activity.camera.getDeviceType())) {
                activity.ctrlBar.setItemText(2, activity.getString(R.string.car_eye_power, String.valueOf(electricity)));
            } else {
                activity.ctrlBar.setItemText(2, activity.getString(R.string.electric));
            }
            // Icons come in steps of ten: 0 gives powerb0, 1–10 powerb1, and so on up to 91–100
            // powerb10. For example, 35 falls in 31–40 and gets powerb4. Values above 100 keep the
            // previous icon, and negative values get powerb1.
            if (electricity == 0) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb0);
            } else if (electricity <= 10) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb1);
            } else if (electricity <= 20) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb2);
            } else if (electricity <= 30) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb3);
            } else if (electricity <= 40) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb4);
            } else if (electricity <= 50) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb5);
            } else if (electricity <= 60) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb6);
            } else if (electricity <= 70) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb7);
            } else if (electricity <= 80) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb8);
            } else if (electricity <= 90) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb9);
            } else if (electricity <= 100) {
                activity.ctrlBar.setItemIcon(2, R.drawable.lock_icon_powerb10);
            }
        }
    }

    /**
     * Reads the light_switch field and checks bottomBar item 2 when it is "1". Any other value,
     * including a missing one, unchecks it. A failed reply changes nothing.
     */
    public void queryLightSwitch(String cameraId) {
        String command = CommandBuilder.getSimpleField("light_switch");
        ApiClient.getInstance().setDeviceData("DeviceInfoPre", cameraId, command, baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String lightState = MapUtils.getString(baseEntity.getResultMap(), "light_switch");
                    activity.bottomBar.setItemChecked(2, "1".equals(lightState));
                }
            });
        });
    }

    /**
     * Refreshes the online state, cloud tip and expiry dialogs from queryDeviceTask. Every outcome
     * schedules another call, so a single call starts a repeating cycle.
     */
    public void queryOnlineStatus(final String cameraId) {
        ApiClient.getInstance().queryDeviceTask("DeviceInfoPre", cameraId, baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String online = MapUtils.getString(baseEntity.getResultMap(), "online");
                    // "1" gives the online icon and text, "2" the sleep variants, and anything
                    // else, including a missing field, the offline variants.
                    activity.ctrlBar.setItemIcon(0, "1".equals(online) ? R.drawable.cam_icon_online_h : "2".equals(online) ? R.drawable.cam_icon_online_d : R.drawable.cam_icon_online_n);
                    activity.ctrlBar.setItemText(0, activity.getString("1".equals(online) ? R.string.online : "2".equals(online) ? R.string.device_sleep : R.string.offline));
                    String tip = MapUtils.getString(baseEntity.getResultMap(), "tip");
                    String msg = MapUtils.getString(baseEntity.getResultMap(), "msg");
                    String alarm_expire = MapUtils.getString(baseEntity.getResultMap(), "alarm_expire");
                    String video_expire = MapUtils.getString(baseEntity.getResultMap(), "video_expire");
                    String scene_id = MapUtils.getString(baseEntity.getResultMap(), "scene_id");
                    if ("1".equals(tip)) {
                        showCloudDialog(msg);
                    }
                    // Any "1" takes precedence: alarm "1" with video "2" only stores IS_EXPIRE
                    // false. For a "2", an empty alarm_expire selects the video-specific dialog
                    // texts, and otherwise the general ones are used.
                    if ("1".equals(alarm_expire) || "1".equals(video_expire)) {
                        ProjectContext.frameManager.putBoolean("IS_EXPIRE", false);
                    } else if ("2".equals(alarm_expire) || "2".equals(video_expire)) {
                        if (StringChecks.isEmptyOrNullString(alarm_expire)) {
                            showCloudExpiredDialog(activity.getString(R.string.cloud_server_overdue_video), activity.getString(R.string.cloud_server_overdue_tips_video));
                        } else {
                            showCloudExpiredDialog(activity.getString(R.string.cloud_server_overdue), activity.getString(R.string.cloud_server_overdue_tips));
                        }
                    }

                    if ("1".equals(online)) {
                        // The password request and setOnline run only on the first "1", guarded by
                        // onlineReported. The re-query below runs on every "1".
                        if (!onlineReported) {
                            onlineReported = true;
                            activity.requestDevicePassword();
                            activity.camera.setOnline(online);
                        }
                        BackgroundThread.postTask(() -> {
                            queryOnlineStatus(activity.camera.getCameraId());
                        });
                    } else if ("0".equals(online)) {
                        activity.videoPlayer.showErrorRetry(activity.getString(R.string.camera_offline_help), false);
                        BackgroundThread.postTask(() -> {
                            queryOnlineStatus(activity.camera.getCameraId());
                        });
                    } else {
                        // For a sleep state or an unknown state, it stores the value and calls
                        // BackgroundThread.cancel() before queuing the next query with a 500 ms
                        // delay.
                        activity.camera.setOnline(online);
                        BackgroundThread.cancel();
                        BackgroundThread.postTaskDelayed(() -> {
                            queryOnlineStatus(activity.camera.getCameraId());
                        }, 500);
                    }
                } else {
                    // A failed reply also retries after 500 ms, with the same cancel first.
                    BackgroundThread.cancel();
                    BackgroundThread.postTaskDelayed(() -> {
                        queryOnlineStatus(activity.camera.getCameraId());
                    }, 500);
                }
            });
        });
    }

    /**
     * Like applyDeviceType, but without the I9MAX/I10M branch, and it leaves ctrlBar item 2
     * visible. The fallback branch hides only ctrlBar items 3 and 4 and bottomBar item 4.
     */
    public void applyTypeLayout(DeviceType type) {
        if (DeviceType.OD == type) {
            showTalkOps(true, false);
            activity.ctrlBar.setItemVisible(3, false);
            activity.ctrlBar.setItemVisible(4, false);
            activity.bottomBar.setVisibility(View.GONE);
        } else if (DeviceType.isCH2MSeries(type)) {
            showTalkOps(true, false);
            activity.bottomBar.setVisibility(View.GONE);
            activity.ctrlBar.setItemVisible(3, false);
        } else {
            activity.ctrlBar.setItemVisible(3, false);
            activity.ctrlBar.setItemVisible(4, false);
            //位置上报
            activity.bottomBar.setItemVisible(4, false);
        }
    }

    /**
     * Stops music playback on the device.
     */
    public void stopMusic() {
        // Sends voice control "0". The loading dialog is dismissed on any reply. On success the
        // play icon for channelIndex is set, but only while no talk is running and the activity
        // and viewFinder are present; failures are only logged.
        final String commandC = CommandBuilder.setVoiceCtrl("0");
        ApiClient.getInstance().uploadDeviceData("stopMusic", activity.getCameraId(), commandC, baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    if (!talking) {
                        if (activity != null && activity.viewFinder != null) {
                            activity.viewFinder.setImageRes(R.id.iv_play_music_status, 1 == channelIndex ? R.drawable.select_cam_music_play_1 : 2 == channelIndex ? R.drawable.select_cam_music_play_2 : 3 == channelIndex ? R.drawable.select_cam_music_play_3 : R.drawable.select_cam_music_play);
                        }
                    }
                } else {
                    LogUtils.error(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * Loads feeding data and fills five labels plus the progress ring. The data map's "all" and
     * "now" must be numeric strings, because they become the ring's maximum and progress. An empty
     * "last" or "next" shows no_data_record.
     */
    public void refreshPetFeed(final String deviceId) {
        activity.registerMediaListener();
        ApiClient.getInstance().fetchDeviceAlert("DeviceInfoPre", deviceId, baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, (ApiResult.ResultCode resultCode) -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    Map data = MapUtils.getMap(baseEntity.getResultMap(), "data");
                    activity.viewFinder.setText(R.id.tv_plan_total, activity.getString(R.string.plan_pet_eat, data.get("all")));
                    activity.viewFinder.setText(R.id.tv_today_feed, data.get("now") + activity.getString(R.string.num_unit));
                    activity.viewFinder.setText(R.id.tv_last_feed, StringChecks.isEmptyOrNullString((String) data.get("last")) ? activity.getString(R.string.no_data_record) : activity.getString(R.string.last_pet_eat, data.get("last")));
                    activity.viewFinder.setText(R.id.tv_already_peed, activity.getString(R.string.already_pet_eat, data.get("snack")) + activity.getString(R.string.num_unit));
                    activity.viewFinder.setText(R.id.tv_next_feed, StringChecks.isEmptyOrNullString((String) data.get("next")) ? activity.getString(R.string.no_data_record) : activity.getString(R.string.next_pet_eat, data.get("next")));

                    ((CircleProgressBar) activity.viewFinder.getView(R.id.c_progress_bar)).setMaxProgress(Integer.valueOf((String) data.get("all")));
                    ((CircleProgressBar) activity.viewFinder.getView(R.id.c_progress_bar)).setProgress(Integer.valueOf((String) data.get("now")));
                }
            });
        });
    }

    /**
     * Sends the plan JSON through setWeight. On success it reloads the feeding view through
     * refreshPetFeed; on failure it shows the message.
     */
    public void updatePetPlan(final String deviceId, String planJson) {
        activity.registerMediaListener();
        ApiClient.getInstance().setWeight("DeviceInfoPre", deviceId, planJson, baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, (ApiResult.ResultCode resultCode) -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    refreshPetFeed(deviceId);
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * Reads the device's playback status and repeats itself one second after each reply, success
     * or not. The UI work runs through runOnUiThread, and the next query is scheduled after
     * BackgroundThread.cancel().
     */
    public void queryMusicStatus() {
        ApiClient.getInstance().setDeviceData("getMusic", activity.getCameraId(), CommandBuilder.getVoiceStatus(), baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, (ApiResult.ResultCode resultCode) -> {
                activity.runOnUiThread(() -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        String status = MapUtils.getString(baseEntity.getResultMap(), "status");
                        String music_name = MapUtils.getString(baseEntity.getResultMap(), "name");
                        String play_id = MapUtils.getString(baseEntity.getResultMap(), "play_id");
                        // "2" marks music as playing and shows the pause icon; "0" marks it as
                        // stopped and shows the play icon. Icons and names change only while the
                        // music panel is visible, but MusicStatus is updated either way.
                        if ("2".equals(status)) {
                            {
                                activity.MusicStatus = true;
                                if (activity.viewFinder.getView(R.id.device_opera_music).getVisibility() == View.VISIBLE) {
                                    activity.viewFinder.setImageRes(R.id.iv_play_music_status, 1 == channelIndex ? R.drawable.select_cam_music_suspend_1 : 2 == channelIndex ? R.drawable.select_cam_music_suspend_2 : 3 == channelIndex ? R.drawable.select_cam_music_suspend_3 : R.drawable.select_cam_music_suspend);
                                    if (null != musicList && !musicList.isEmpty()) {
                                        // Finds the list entry whose id equals play_id, moves
                                        // musicIndex there and takes its name. If several entries
                                        // match, the last one wins. Without a match, the name from
                                        // the reply is kept.
                                        for (int i = 0; i < musicList.size(); i++) {
                                            StreamBean bean = musicList.get(i);
                                            if (play_id.equals(bean.getId())) {
                                                musicIndex = i;
                                                music_name = bean.getName();
                                            }
                                        }
                                        activity.viewFinder.setText(R.id.tv_music_name, music_name);
                                    }
                                }
                            }
                        } else if ("0".equals(status)) {
                            activity.MusicStatus = false;
                            if (activity.viewFinder.getView(R.id.device_opera_music).getVisibility() == View.VISIBLE) {
                                activity.viewFinder.setImageRes(R.id.iv_play_music_status, 1 == channelIndex ? R.drawable.select_cam_music_play_1 : 2 == channelIndex ? R.drawable.select_cam_music_play_2 : 3 == channelIndex ? R.drawable.select_cam_music_play_3 : R.drawable.select_cam_music_play);

                            }
                        }
                        // Runs for every successful reply, whatever the status, so the list view
                        // follows the device even when the panel is hidden.
                        activity.musicController.updateList(play_id, status);
                    } else {
                        LogUtils.error(resultCode.getMessage());
                    }
                });
                BackgroundThread.cancel();
                BackgroundThread.postTaskDelayed(() -> {
                    queryMusicStatus();
                }, 1000);
            });
        });
    }

    /**
     * Reads sleep_switch and video_quality in one request. Quality is applied with userClick
     * false, so it only updates local state and nothing is sent back to the device.
     */
    public void queryQualityAndSleep() {
        String command = CommandBuilder.getSimpleField("sleep_switch,video_quality");
        ApiClient.getInstance().setDeviceData("DeviceInfoPre", activity.camera.getCameraId(), command, baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String sleep = MapUtils.getString(baseEntity.getResultMap(), "sleep_switch");
                    String video_quality = MapUtils.getString(baseEntity.getResultMap(), "video_quality");
                    if (!StringChecks.isEmptyOrNullString(video_quality)) {
                        // Device "0" maps to rate "320" and UI index 2, "1" to "640" and index 1,
                        // and any other value to "1024" and index 0.
                        activity.camera.setCodeRate("0".equals(video_quality) ? "320" : "1".equals(video_quality) ? "640" : "1024");
                        applyQuality(activity.camera, "0".equals(video_quality) ? 2 : "1".equals(video_quality) ? 1 : 0, false);
                    }

                    if (!StringChecks.isEmptyOrNullString(sleep)) {
                        activity.camera.setIsOpen(sleep);
                        // A sleep_switch of 1 shows the activity's open layout. A non-numeric
                        // value throws NumberFormatException.
                        activity.videoPlayer.setOpenLayoutVisible(1 == Integer.valueOf(sleep));
                    } else {
                        // With no sleep_switch, the camera is treated as offline: a shared camera
                        // gets showError with no retry action, and an owned one gets
                        // showErrorRetry.
                        if (activity.camera.getIsShare()) {
                            activity.videoPlayer.showError(activity.getString(R.string.camera_offline_help), null);
                        } else {
                            activity.videoPlayer.showErrorRetry(activity.getString(R.string.camera_offline_help), false);
                        }
                    }
                }
            });
        });
    }

    /**
     * Reads only video_quality after registering the media listener. Playback is stopped as soon
     * as any reply arrives, before its result is checked. The mapping matches
     * queryQualityAndSleep.
     */
    public void queryQuality() {
        String command = CommandBuilder.getSimpleField("video_quality");
        activity.registerMediaListener();
        ApiClient.getInstance().setDeviceData("DeviceInfoPre", activity.camera.getCameraId(), command, baseEntity -> {
            activity.stopPlayback();
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String video_quality = MapUtils.getString(baseEntity.getResultMap(), "video_quality");
                    if (!StringChecks.isEmptyOrNullString(video_quality)) {
                        activity.camera.setCodeRate("0".equals(video_quality) ? "320"
                                : "1".equals(video_quality) ? "640"
                                : "1024");
                        applyQuality(activity.camera, "0".equals(video_quality) ? 2
                                : "1".equals(video_quality) ? 1
                                : 0, false);
                    }
                }
            });
        });
    }

    /**
     * Pulls the current and latest versions, the description and update_status, and passes them to
     * showUpdateDialog, which decides whether an update starts. A failed reply does nothing.
     */
    public void queryVersion() {
        ApiClient.getInstance().queryDeviceCalls("DeviceInfoPre", activity.camera.getCameraId(), baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    final String current_version = MapUtils.getString(baseEntity.getResultMap(), "current_version");
                    String version = MapUtils.getString(baseEntity.getResultMap(), "latest_version");
                    String updateInfo = MapUtils.getString(baseEntity.getResultMap(), "update_description");
                    String update_status = MapUtils.getString(baseEntity.getResultMap(), "update_status");

                    showUpdateDialog(version, current_version, updateInfo, update_status);
                }
            });
        });
    }

    /**
     * Fetches six device fields in one request. It caches lock_elec_value, electricity_value and
     * wifi_strength in frameManager, and showUpdateDialog reads the cached electricity_value.
     * Empty fields leave the cached values and icons as they were.
     */
    public void queryAllStatus(String cameraId) {
        final String command = CommandBuilder.getSimpleField("lock_elec_value,electricity_value,wifi_strength,lock_led_switch,video_quality,lock_status");
        ApiClient.getInstance().setDeviceData("DeviceInfoPre", cameraId, command, baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String batteryElec = MapUtils.getString(baseEntity.getResultMap(), "lock_elec_value");
                    if (!StringChecks.isEmptyOrNullString(batteryElec)) {
                        ProjectContext.frameManager.putString("lock_elec_value", batteryElec);
                        updateLockPower(batteryElec);
                    }
                    // Only S50M series devices show the lock state, and it overwrites the lock
                    // power just set on ctrlBar item 1.
                    if (DeviceType.isS50MSeries(activity.getCamera().getDeviceType())) {
                        String lockStatus = MapUtils.getString(baseEntity.getResultMap(), "lock_status");
                        if (!StringChecks.isEmptyOrNullString(lockStatus)) {
                            updateLockState(lockStatus);
                        }
                    }
                    String electricity = MapUtils.getString(baseEntity.getResultMap(), "electricity_value");
                    if (!StringChecks.isEmptyOrNullString(electricity)) {
                        ProjectContext.frameManager.putString("electricity_value", electricity);
                        updateElectric(electricity);
                    }
                    String wifi_strength = MapUtils.getString(baseEntity.getResultMap(), "wifi_strength");
                    if (!StringChecks.isEmptyOrNullString(wifi_strength)) {
                        ProjectContext.frameManager.putString("wifi_strength", wifi_strength);
                        updateWifi(wifi_strength);
                    }

                    String led_switch = MapUtils.getString(baseEntity.getResultMap(), "lock_led_switch");
                    // bottomBar item 2 is checked only for an LED value of 1. An empty value
                    // unchecks it, and a non-numeric value throws NumberFormatException.
                    if (StringChecks.isEmptyOrNullString(led_switch)) {
                        activity.bottomBar.setItemChecked(2, false);
                    } else {
                        int ctrl_led = Integer.valueOf(led_switch);
                        if (1 == ctrl_led) {
                            activity.bottomBar.setItemChecked(2, true);
                        } else {
                            activity.bottomBar.setItemChecked(2, false);
                        }
                    }
                    String video_quality = MapUtils.getString(baseEntity.getResultMap(), "video_quality");
                    if (!StringChecks.isEmptyOrNullString(video_quality)) {
                        activity.camera.setCodeRate("0".equals(video_quality) ? "320" : "1".equals(video_quality) ? "640" : "1024");
                        applyQuality(activity.camera, "0".equals(video_quality) ? 2 : "1".equals(video_quality) ? 1 : 0, false);
                    }
                }
            });
        });
    }

    /**
     * Picks the wifi icon on ctrlBar item 3 from bands ≤15, 16–30, 31–45 and 46–100. For example,
     * 40 gets cam_icon_wifi_2. Values above 100 keep the previous icon, and negative values get
     * the low icon.
     */
    public void updateWifi(String wifi_strength) {
        if (!StringChecks.isEmptyOrNullString(wifi_strength)) {
            int wifi = Integer.valueOf(wifi_strength);
            if (wifi <= 15) {
                activity.ctrlBar.setItemIcon(3, R.drawable.cam_icon_wifi_low);
            } else if (wifi <= 30) {
                activity.ctrlBar.setItemIcon(3, R.drawable.cam_icon_wifi_1);
            } else if (wifi <= 45) {
                activity.ctrlBar.setItemIcon(3, R.drawable.cam_icon_wifi_2);
            } else if (wifi <= 100) {
                activity.ctrlBar.setItemIcon(3, R.drawable.cam_icon_wifi_full);
            }
        }
    }

    public void logStationInfo(int count) {
        // Logs the camera's station id and camera id for each poll run.
        LogUtils.debug("DeviceInfoPre", "RA2设备基站ID" + activity.getCamera().getStationId() + ";设备ID" + activity.getCameraId());
    }

    /**
     * Sent when a held direction control is released, after ControlRepeatTask has sent step 1.
     */
    public void sendCtrlStop() {
        ApiClient.getInstance().uploadDeviceTime("CtrlStop", activity.getCameraId());
    }

    /**
     * Sends a direction command with a step value. It returns early when
     * AndroidUtils.isFastClick() is true, and shows a toast and returns when the video is not
     * playing. Only FAIL results are reported to the user.
     */
    public void sendControl(final int direction, int step) {
        if (AndroidUtils.isFastClick()) {
            return;
        }

        if (!activity.videoPlayer.getIsPlaying()) {
            ToastUtils.show(activity.getString(R.string.no_play));
            return;
        }
        // Direction 0, produced by unknown steering tags, is dropped here without any request.
        if (direction > 0) {
            ApiClient.getInstance().uploadDeviceValue("CPCtrl", activity.getCameraId(), step, direction, baseEntity -> {
                ApiClient.getInstance().handleResult(baseEntity, (ApiResult.ResultCode resultCode) -> {
                    if (resultCode == ApiResult.ResultCode.FAIL) {
                        ToastUtils.show(resultCode.getMessage());
                    }
                });
            });
        }
    }

    /**
     * Replaces musicList with the parsed "data" list and dismisses the loading dialog. On failure
     * the previous list stays.
     */
    public void loadMusicList() {
        ApiClient.getInstance().queryHomeDevices("getMusic", baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    musicList = MapUtils.getList(baseEntity.getResultMap(), "data", StreamBean.class);

                } else {
                    LogUtils.error(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * Asks the device to play the track at musicIndex. An empty list or an index past its end
     * sends nothing.
     */
    public void playMusic() {
        if (musicList.size() == 0) {
            return;
        }
        if (musicList.size() > musicIndex) {
            // The command carries the track's play URL, the constant "5" and the track id;
            // queryMusicStatus later matches that id against play_id.
            String command = CommandBuilder.setVoicePlay(musicList.get(musicIndex).getPlay_url(), "5", musicList.get(musicIndex).getId());
            ApiClient.getInstance().uploadDeviceData("playMusic", activity.getCameraId(), command, baseEntity -> {
                ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                    DialogHelper.getInstance().dismissDialog();
                    // The name is read through musicIndex again when the reply arrives, so an
                    // index change in the meantime shows the newer track's name.
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        activity.MusicStatus = true;
                        activity.viewFinder.setText(R.id.tv_music_name, musicList.get(musicIndex).getName());
                        activity.viewFinder.setImageRes(R.id.iv_play_music_status, 1 == channelIndex ? R.drawable.select_cam_music_suspend_1 : 2 == channelIndex ? R.drawable.select_cam_music_suspend_2 : 3 == channelIndex ? R.drawable.select_cam_music_suspend_3 : R.drawable.select_cam_music_suspend);
                    } else {
                        activity.MusicStatus = false;
                        LogUtils.error(resultCode.getMessage());
                        ToastUtils.show(resultCode.getMessage());
                    }
                });
            });
        }
    }

    /**
     * Steps back with wraparound: in a three-track list, index 0 becomes 2. With an empty list the
     * index becomes -1, and playMusic returns at its size check.
     */
    public void prevMusic() {
        musicIndex--;
        if (musicIndex < 0) {
            musicIndex = musicList.size() - 1;
        }
        playMusic();
    }

    /**
     * Steps forward with wraparound: in a three-track list, index 2 becomes 3, equals the size and
     * resets to 0.
     */
    public void nextMusic() {
        musicIndex++;
        if (musicIndex == musicList.size()) {
            musicIndex = 0;
        }
        playMusic();
    }

    /**
     * Same cloud tip and expiry handling as queryOnlineStatus, but without touching the online
     * state and without rescheduling.
     */
    public void checkExpiry(CameraBean camera) {
        ApiClient.getInstance().queryDeviceTask("DeviceInfoPre", camera.getCameraId(), baseEntity -> {
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String tip = MapUtils.getString(baseEntity.getResultMap(), "tip");
                    String msg = MapUtils.getString(baseEntity.getResultMap(), "msg");
                    String alarm_expire = MapUtils.getString(baseEntity.getResultMap(), "alarm_expire");
                    String video_expire = MapUtils.getString(baseEntity.getResultMap(), "video_expire");
                    if ("1".equals(tip)) {
                        showCloudDialog(msg);
                    }
                    if ("1".equals(alarm_expire) || "1".equals(video_expire)) {
                        ProjectContext.frameManager.putBoolean("IS_EXPIRE", false);
                    } else if ("2".equals(alarm_expire) || "2".equals(video_expire)) {
                        if (StringChecks.isEmptyOrNullString(alarm_expire)) {
                            showCloudExpiredDialog(activity.getString(R.string.cloud_server_overdue_video), activity.getString(R.string.cloud_server_overdue_tips_video));
                        } else {
                            showCloudExpiredDialog(activity.getString(R.string.cloud_server_overdue), activity.getString(R.string.cloud_server_overdue_tips));
                        }
                    }
                }
            });
        });
    }

    /**
     * Writes ctrlKey with mode to the device and, on success, checks bottomBar item index only
     * when mode is "1". Playback is stopped as soon as the reply arrives.
     */
    public void setSwitchState(int index, String cameraId, String ctrlKey, String mode) {
        activity.registerMediaListener();
        String command = CommandBuilder.setSimpleField(ctrlKey, mode);
        ApiClient.getInstance().uploadDeviceData("DeviceInfoPre", cameraId, command, baseEntity -> {
            activity.stopPlayback();
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    activity.bottomBar.setItemChecked(index, "1".equals(mode));
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * Writes light_switch as 1 or 0. On success bottomBar item 2 follows isOpen; only FAIL shows a
     * message.
     */
    public void setLight(String cameraId, Boolean isOpen) {
        activity.registerMediaListener();
        String command = CommandBuilder.setSimpleField("light_switch", isOpen ? 1 : 0);
        ApiClient.getInstance().uploadDeviceData("DeviceInfoPre", cameraId, command, baseEntity -> {
            activity.stopPlayback();
            ApiClient.getInstance().handleResult(baseEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    activity.bottomBar.setItemChecked(2, isOpen);
                } else if (resultCode == ApiResult.ResultCode.FAIL) {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * Writes ctrlKey with ctrlValue. On success the open layout shows for 1, and the value is
     * stored on the camera. A value of 0 asks the activity for the device password, and any other
     * value shows the player's default image.
     */
    public void setDeviceOpen(String cameraId, String ctrlKey, int ctrlValue) {
        activity.registerMediaListener();
        String command = CommandBuilder.setSimpleField(ctrlKey, ctrlValue);
        ApiClient.getInstance().uploadDeviceData("DeviceInfoPre", cameraId, command, baseEntity -> {
            activity.stopPlayback();
            ApiClient.getInstance().handleResult(baseEntity, (ApiResult.ResultCode resultCode) -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    activity.videoPlayer.setOpenLayoutVisible(1 == ctrlValue);
                    activity.camera.setIsOpen(String.valueOf(ctrlValue));
                    if (ctrlValue == 0) {
                        activity.requestDevicePassword();
                    } else {
                        activity.videoPlayer.showDefaultImage();
                    }
                }
            });
        });
    }

    /**
     * Shows the direction panel when visible is true, and hides the other panels and their
     * bottomBar checks either way.
     */
    public void showNormalOps(boolean visible, DeviceType deviceType) {
        activity.bottomBar.setItemChecked(0, visible);
        activity.bottomBar.setItemChecked(1, false);
        activity.bottomBar.setItemChecked(3, false);
        activity.bottomBar.setItemChecked(4, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.device_opera_music, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_pet_eat, false);
        activity.viewFinder.setVisible(R.id.device_opera_Bottom, visible);

        if (visible) {
            // Channel 0 uses the custom steering view with this presenter as its listener. Other
            // channels use four arrow buttons routed to onTouch, with _1 icons as the fallback
            // outside 1 to 3.
            if (0 == channelIndex) {
                activity.viewFinder.setVisible(R.id.sv_device_cloud_ctrl_custom, true);
                ((SteeringlView) activity.viewFinder.getView(R.id.steering_view)).setListener(this);
            } else {
                activity.viewFinder.setVisible(R.id.device_cloud_ctrl, true);
                activity.viewFinder.setOnTouchListener(R.id.iv_cloud_left, this);
                activity.viewFinder.setOnTouchListener(R.id.iv_cloud_up, this);
                activity.viewFinder.setOnTouchListener(R.id.iv_cloud_right, this);
                activity.viewFinder.setOnTouchListener(R.id.iv_cloud_down, this);
                activity.viewFinder.setImageRes(R.id.iv_cloud_left, 1 == channelIndex ? R.drawable.selector_cloud_ctrl_left_1 : 2 == channelIndex ? R.drawable.selector_cloud_ctrl_left_2 : 3 == channelIndex ? R.drawable.selector_cloud_ctrl_left_3 : R.drawable.selector_cloud_ctrl_left_1);
                activity.viewFinder.setImageRes(R.id.iv_cloud_up, 1 == channelIndex ? R.drawable.selector_cloud_ctrl_up_1 : 2 == channelIndex ? R.drawable.selector_cloud_ctrl_up_2 : 3 == channelIndex ? R.drawable.selector_cloud_ctrl_up_3 : R.drawable.selector_cloud_ctrl_up_1);
                activity.viewFinder.setImageRes(R.id.iv_cloud_right, 1 == channelIndex ? R.drawable.selector_cloud_ctrl_right_1 : 2 == channelIndex ? R.drawable.selector_cloud_ctrl_right_2 : 3 == channelIndex ? R.drawable.selector_cloud_ctrl_right_3 : R.drawable.selector_cloud_ctrl_right_1);
                activity.viewFinder.setImageRes(R.id.iv_cloud_down, 1 == channelIndex ? R.drawable.selector_cloud_ctrl_down_1 : 2 == channelIndex ? R.drawable.selector_cloud_ctrl_down_2 : 3 == channelIndex ? R.drawable.selector_cloud_ctrl_down_3 : R.drawable.selector_cloud_ctrl_down_1);
            }
        }
    }

    /**
     * Shows the ch status panel instead of the others. CH2M devices also get the countdown view,
     * which is made visible even when visible is false.
     */
    public void showCh2Ops(boolean visible, DeviceType deviceType) {
        activity.bottomBar.setItemChecked(0, visible);
        activity.bottomBar.setItemChecked(1, false);
        activity.bottomBar.setItemChecked(3, false);
        activity.bottomBar.setItemChecked(4, false);
        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.device_opera_music, false);
        activity.viewFinder.setVisible(R.id.device_pet_eat, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.ch_status_ctrl_lay, visible);
        if (DeviceType.CH2M == deviceType) {
            activity.viewFinder.setVisible(R.id.count_down_view, true);
        }
    }

    /**
     * Shows the music panel, restyles its four buttons and the name colour for channelIndex, and
     * fills the current track name. Only channel 1 gets the scene_1 text colour.
     */
    public void showMusicOps(boolean visible) {
        activity.bottomBar.setItemChecked(0, false);
        activity.bottomBar.setItemChecked(1, false);
        activity.bottomBar.setItemChecked(3, visible);
        activity.bottomBar.setItemChecked(4, false);
        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.device_pet_eat, false);
        activity.viewFinder.setVisible(R.id.device_opera_music, visible);

        // For nonzero channels the list button gets a 20 dp right margin and vertical centring.
        if (0 != channelIndex) {
            ImageView ivMusicList = (ImageView) activity.viewFinder.getView(R.id.iv_music_list);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMusicList.getLayoutParams();
            layoutParams.rightMargin = ScreenUtils.dp2px(activity, 20.0F);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivMusicList.setLayoutParams(layoutParams);
        }
        activity.viewFinder.setImageRes(R.id.iv_music_list, 1 == channelIndex ? R.drawable.select_cam_music_list_1 : 2 == channelIndex ? R.drawable.select_cam_music_list_2 : 3 == channelIndex ? R.drawable.select_cam_music_list_3 : R.drawable.select_cam_music_list);
        activity.viewFinder.setImageRes(R.id.iv_play_music_last_one, 1 == channelIndex ? R.drawable.select_cam_music_last_1 : 2 == channelIndex ? R.drawable.select_cam_music_last_2 : 3 == channelIndex ? R.drawable.select_cam_music_last_3 : R.drawable.select_cam_music_last);
        activity.viewFinder.setImageRes(R.id.iv_play_music_status, 1 == channelIndex ? R.drawable.select_cam_music_play_1 : 2 == channelIndex ? R.drawable.select_cam_music_play_2 : 3 == channelIndex ? R.drawable.select_cam_music_play_3 : R.drawable.select_cam_music_play);
        activity.viewFinder.setImageRes(R.id.iv_play_music_next_one, 1 == channelIndex ? R.drawable.select_cam_music_next_1 : 2 == channelIndex ? R.drawable.select_cam_music_next_2 : 3 == channelIndex ? R.drawable.select_cam_music_next_3 : R.drawable.select_cam_music_next);
        activity.viewFinder.setTextColor(R.id.tv_music_name, activity.getResources().getColor(1 == channelIndex ? R.color.scene_1 : R.color.default_main_text));
        // An empty list, or an index past its end, shows the no_music toast instead of a name.
        if (musicList.size() != 0 && musicList.size() > musicIndex) {
            activity.viewFinder.setText(R.id.tv_music_name, musicList.get(musicIndex).getName());
        } else {
            activity.showToast(activity.getString(R.string.no_music));
        }
    }

    /**
     * Shows the feeding panel. bottomBar item 0 follows visible, as in showNormalOps.
     */
    public void showPetOps(boolean visible) {
        activity.bottomBar.setItemChecked(0, visible);
        activity.bottomBar.setItemChecked(1, false);
        activity.bottomBar.setItemChecked(3, false);
        activity.bottomBar.setItemChecked(4, false);
        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.device_opera_music, false);
        activity.viewFinder.setVisible(R.id.device_pet_eat, visible);
    }

    /**
     * Shows the location panel and checks bottomBar item 4. It does not change device_pet_eat or
     * ch_status_ctrl_lay.
     */
    public void showLocationOps(boolean visible) {
        activity.bottomBar.setItemChecked(0, false);
        activity.bottomBar.setItemChecked(1, false);
        activity.bottomBar.setItemChecked(3, false);
        activity.bottomBar.setItemChecked(4, visible);
        activity.viewFinder.setVisible(R.id.device_opera_music, false);
        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, visible);
    }

    /**
     * Shows the talk panel and checks bottomBar item 1. The talk button shows hang-up while
     * talking and call otherwise, in the channelIndex variant.
     */
    public void showTalkOps(boolean visible, boolean flag) {
        activity.bottomBar.setItemChecked(0, false);
        activity.bottomBar.setItemChecked(1, visible);
        activity.bottomBar.setItemChecked(3, false);
        activity.bottomBar.setItemChecked(4, false);
        activity.viewFinder.setVisible(R.id.device_opera_music, false);
        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_pet_eat, false);
        activity.viewFinder.setVisible(R.id.ch_status_ctrl_lay, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, visible);
        if (talking) {
            activity.viewFinder.setImageRes(R.id.iv_talk, 1 == channelIndex ? R.drawable.cam_btn_hangup1 : 2 == channelIndex ? R.drawable.cam_btn_hangup2 : 3 == channelIndex ? R.drawable.cam_btn_hangup3 : R.drawable.cam_btn_hangup_n);
        } else {
            activity.viewFinder.setImageRes(R.id.iv_talk, 1 == channelIndex ? R.drawable.cam_btn_call1 : 2 == channelIndex ? R.drawable.cam_btn_call2 : 3 == channelIndex ? R.drawable.cam_btn_call3 : R.drawable.cam_btn_call_n);
        }
    }

    /**
     * Builds the quality popup. Its three radio buttons report clicks to the activity, which acts
     * as their click listener.
     */
    public CustomPopupWindow createQualityPopup() {
        CustomPopupWindow popupWindow = new CustomPopupWindow(activity, R.layout.layout_video_player_quality, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.getHolder().setOnClickListener(R.id.RB_VideoPlayer_SD, activity);
        popupWindow.getHolder().setOnClickListener(R.id.RB_VideoPlayer_HD, activity);
        popupWindow.getHolder().setOnClickListener(R.id.RB_VideoPlayer_SHD, activity);
        return popupWindow;
    }

    /**
     * Places the popup centred above v and checks the radio button for the camera's current code
     * rate.
     */
    public void showQualityPopup(View v, CustomPopupWindow qualityPopup, CameraBean camera) {
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);

        //必须要先对布局进行测量，否则获取不到高度宽度值
        qualityPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int contentHeight = qualityPopup.getContentView().getMeasuredHeight();
        int contentWidth = qualityPopup.getContentView().getMeasuredWidth();
        // With v at screen x 100, width 60, and a 200×150 popup above a v top of 800: x = 100 + 30
        // − 100 = 30 and y = 650, so the popup's bottom edge meets v's top.
        int x = locations[0] + v.getWidth() / 2 - contentWidth / 2;
        int y = locations[1] - contentHeight;
        qualityPopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        qualityPopup.getHolder().setChecked(qualityToResId(camera), true);
    }

    /**
     * "320" maps to SD, "640" to HD and "1024" to SHD; any other rate defaults to HD. A null rate
     * throws NullPointerException, because a switch on a String dereferences it.
     */
    public int qualityToResId(CameraBean camera) {
        switch (camera.getCodeRate()) {
            case "320":
                return R.id.RB_VideoPlayer_SD;
            case "640":
                return R.id.RB_VideoPlayer_HD;
            case "1024":
                return R.id.RB_VideoPlayer_SHD;
            default:
                return R.id.RB_VideoPlayer_HD;
        }
    }

    /**
     * Clears talking and resets the talk UI only while the talk panel is visible. It re-mutes if
     * the sound was muted before the talk, then stops the audio. Call it before talkTimer.cancel,
     * as toggleTalk does.
     */
    public void endTalk() {
        talking = false;
        activity.videoPlayer.setTalk(false);
        if (activity.viewFinder.getView(R.id.device_opera_talk).getVisibility() == View.VISIBLE) {
            activity.viewFinder.setImageRes(R.id.iv_talk, 1 == channelIndex ? R.drawable.cam_btn_call1 : 2 == channelIndex ? R.drawable.cam_btn_call2 : 3 == channelIndex ? R.drawable.cam_btn_call3 : R.drawable.cam_btn_call_n);
            activity.viewFinder.setText(R.id.tv_start_talk, activity.getString(R.string.open_being_talk));
            activity.viewFinder.setText(R.id.tv_talk_time, "00:00:00");
            activity.viewFinder.setInvisible(R.id.tv_talk_time, true);
            activity.videoPlayer.showControls(true);
            activity.videoPlayer.getViewHolder().setImageRes(R.id.iv_full_talk, R.drawable.fullscreen_icon_conversation);
        }

        if (fullScreenTalk) {
            activity.videoPlayer.applySoundMute(true, activity.getDevicePwd());
        }
        stopTalk();
    }

    /**
     * Marks the talk as started and switches both the inline and full-screen buttons to hang-up.
     * It records the mute state and unmutes for the talk, then starts the audio thread through
     * startTalk.
     */
    public void beginTalkUi() {
        talking = true;
        activity.videoPlayer.setTalk(true);
        activity.viewFinder.setInvisible(R.id.tv_talk_time, false);
        activity.viewFinder.setImageRes(R.id.iv_talk, 1 == channelIndex ? R.drawable.cam_btn_hangup1 : 2 == channelIndex ? R.drawable.cam_btn_hangup2 : 3 == channelIndex ? R.drawable.cam_btn_hangup3 : R.drawable.cam_btn_hangup_n);
        activity.videoPlayer.getViewHolder().setImageRes(R.id.iv_full_talk, R.drawable.fullscreen_icon_hangup);
        fullScreenTalk = activity.isMute();
        if (fullScreenTalk) {
            activity.videoPlayer.applySoundMute(false, activity.getDevicePwd());
        }
        startTalk();
    }

    /**
     * Fills connection parameters for playback: channel 0, the connection's timestamp as the link
     * handler, direct set from isConnected, share set when the camera's share field is "1", plus
     * the camera id, device type and password.
     */
    public ConnectParams buildPlayParams(final CameraBean camera, Connection connection, String devicePassword) {
        ConnectParams connectParams = new ConnectParams();
        {
            connectParams.setChanel(0);
            connectParams.setLinkHandler(connection.getTimestamp());
            connectParams.setDirect(connection.isConnected());
            connectParams.setDeviceUUID(camera.getCameraId());
            connectParams.setDeviceType(camera.getDeviceType());
            connectParams.setShare("1".equals(camera.getShare()));
            connectParams.setDevicePwd(devicePassword);
        }
        return connectParams;
    }

    /**
     * Clears the stop flag and posts the first pollStatus one second later. pollCount is not reset
     * here, so stopPoll is what returns it to 1.
     */
    public void startPoll() {
        LogUtils.debug("Joint debugging", "start timer");
        pollStopped = false;
        handler.postDelayed(pollTask, 1000);
    }

    /**
     * Sets the stop flag, resets the count and removes any queued pollTask from the handler.
     */
    public void stopPoll() {
        pollStopped = true;
        pollCount = 1;
        LogUtils.debug("Joint debugging", "stop timer");
        handler.removeCallbacks(pollTask);
    }

    /**
     * UI quality index to device value. Only userClick true registers the media listener and
     * uploads the change through setVideoQuality. With false, the method reads the full-screen
     * state and changes nothing, which is how the query methods call it. Indexes outside 0–2 are
     * ignored.
     */
    public void applyQuality(CameraBean camera, int videoQuality, boolean userClick) {
        final boolean fullScreen = activity.videoPlayer.isFullScreen();
        if (userClick) {
            activity.registerMediaListener();
        }
        // quality index 0/1/2 maps to the device's video_quality value 2/1/0
        switch (videoQuality) {
            case 0:
                if (userClick) {
                    setVideoQuality(2, fullScreen);
                }
                break;
            case 1:
                if (userClick) {
                    setVideoQuality(1, fullScreen);
                }
                break;
            case 2:
                if (userClick) {
                    setVideoQuality(0, fullScreen);
                }
                break;
        }

    }
}
