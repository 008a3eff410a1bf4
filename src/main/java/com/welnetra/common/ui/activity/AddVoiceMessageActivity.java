/*
 * Edits a text, voice or video message through state fields that several flows share. Voice is
 * recorded by PM3RecordingService, which reports the file, object name and length through
 * onNetResult. A video is copied from the picker into the cache by copyVideo. Either route fills
 * localPath, cacheKey and duration, while playUrl holds the stored remote media. save validates
 * the form, uploads any local file through QCloudController and replaces playUrl with the returned
 * URL. submit then adds or updates the message, and onSaved finishes the screen. stopAll must run
 * before leaving or saving so that recording and preview stop.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.image.GifView;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.MessageBean;
import com.welnetra.common.dialog.BottomTimeDialog;
import com.welnetra.common.service.PM3RecordingService;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adds or edits one message of VoiceMessageActivity's list. The device comes under "intent_string";
 * "intent_int" is the kind of a new message (0 text, 1 voice, 2 video). With a "VOICE_ITEM_DATA"
 * MessageBean the screen edits that message and takes the kind from it. I9MAX locks address a
 * family member; other devices play the message at a time of day on the checked weekdays.
 * The list reloads in its onResume, so this screen only sets RESULT_OK and finishes.
 */
public class AddVoiceMessageActivity extends BaseActivity implements Chronometer.OnChronometerTickListener,
        BottomTimeDialog.OnTimeSelectedListener {

    private static final String TAG = "AddVoiceMessageActivity";
    /**
     * Request codes that onActivityResult uses to tell a member pick from a video pick.
     */
    private static final int REQUEST_MEMBER = 100;
    private static final int REQUEST_VIDEO = 101;

    /**
     * The index is the weekday number sent in "cycle": 0 is Sunday and 6 is Saturday.
     */
    private final int[] weekCheckBoxIds = new int[]{R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday,
            R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};

    private CameraBean deviceBean;
    private MessageBean editBean;
    /** 0 text, 1 voice, 2 video: the "msg_type" of the message. */
    private int messageType;
    /**
     * True for I9MAX locks: the message then targets lockUserId rather than a time and weekdays,
     * and recording is capped at 10 s.
     */
    private boolean memberMode;
    /**
     * 0 means no member chosen; save refuses that in member mode.
     */
    private int lockUserId;
    /**
     * "HH:mm" time of day; used only outside member mode.
     */
    private String triggerTime;

    private Chronometer timer;
    private GifView gifView;
    /**
     * True while not recording; a tap on the GIF calls setRecording(stopped), so the same tap
     * starts or stops recording.
     */
    private boolean stopped = true;
    /**
     * Non-null from the start of a preview until it stops, completes or fails; togglePlayback uses
     * it as the on/off state.
     */
    private MediaPlayer mediaPlayer;
    /** Local file of a new recording or picked video; null while the stored playUrl is kept. */
    private String localPath;
    /**
     * Object name used after the folder in the upload path; the file name for videos, the
     * service's key for recordings.
     */
    private String cacheKey;
    /**
     * Remote URL of the stored media; after an upload it holds the new URL.
     */
    private String playUrl;
    /**
     * Length as "mm:ss"; null when unknown, and then it is sent as null.
     */
    private String duration;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_voice_message;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_string");
        editBean = (MessageBean) getIntent().getSerializableExtra("VOICE_ITEM_DATA");
        // When editing, the kind comes from the stored message and intent_int is ignored.
        messageType = editBean != null ? editBean.getMsgType() : getIntent().getIntExtra("intent_int", 0);
        // deviceBean must be present, because its device type is read at once here.
        memberMode = DeviceType.isI9MAX(deviceBean.getDeviceType());
    }

    @Override
    protected void initViews() {
        CommonNavBar navBar = viewFinder.getView(R.id.navBar);
        int title = messageType == 1 ? R.string.voice_message : messageType == 2 ? R.string.video_message : R.string.text_message;
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(title));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                stopAll();
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                save();
            }
        });
        viewFinder.<EntryView>getView(R.id.ev_title).setInputLength(8);
        viewFinder.setVisible(R.id.ev_members, memberMode);
        viewFinder.setVisible(R.id.ev_trigger_time, !memberMode);
        viewFinder.setVisible(R.id.ll_week, !memberMode);
        // Only one of the three content rows shows for kinds 0, 1 and 2; any other kind shows none
        // of them.
        viewFinder.setVisible(R.id.et_content, messageType == 0);
        viewFinder.setVisible(R.id.ll_voice, messageType == 1);
        viewFinder.setVisible(R.id.tv_pick_video, messageType == 2);
        viewFinder.setOnClickListener(R.id.ev_members, this);
        viewFinder.setOnClickListener(R.id.ev_trigger_time, this);
        viewFinder.setOnClickListener(R.id.gif_view, this);
        viewFinder.setOnClickListener(R.id.phone_audition, this);
        viewFinder.setOnClickListener(R.id.tv_pick_video, this);
        timer = viewFinder.getView(R.id.record_audio_time);
        timer.setOnChronometerTickListener(this);
        gifView = viewFinder.getView(R.id.gif_view);
        // The GIF stays paused until recording starts.
        gifView.setPaused(true);
    }

    @Override
    protected void initData() {
        if (editBean == null) {
            // A new message plays every day until days are unchecked.
            for (int id : weekCheckBoxIds) {
                ((CheckBox) viewFinder.getView(id)).setChecked(true);
            }
            return;
        }
        viewFinder.<EntryView>getView(R.id.ev_title).setEditText(editBean.getTitleName());
        viewFinder.setText(R.id.et_content, editBean.getContent());
        lockUserId = editBean.getLockUserId();
        viewFinder.<EntryView>getView(R.id.ev_members).setRightText(editBean.getLockUserName());
        triggerTime = editBean.getWakeTime();
        viewFinder.<EntryView>getView(R.id.ev_trigger_time).setRightText(triggerTime);
        playUrl = editBean.getPlayUrl();
        duration = editBean.getDuration();
        if (!StringChecks.isEmptyOrNullString(duration)) {
            // Shows the stored length on the chronometer so an unchanged recording still displays
            // it.
            timer.setText(duration);
        }
        // For video, the stored URL stands in the pick row until a new file is picked.
        if (!StringChecks.isEmptyOrNullString(playUrl) && messageType == 2) {
            viewFinder.setText(R.id.tv_pick_video, playUrl);
        }
        // "cycle" is a bracketed day list such as "[0, 6]".
        String cycle = editBean.getCycle();
        // Clears every day first, so only the days listed in cycle end up checked.
        for (int i = 0; i < weekCheckBoxIds.length; i++) {
            ((CheckBox) viewFinder.getView(weekCheckBoxIds[i])).setChecked(false);
        }
        if (!StringChecks.isEmptyOrNullString(cycle)) {
            // Strips brackets and quotes, so both [0, 6] and ["0","6"] give the tokens "0" and
            // "6".
            for (String day : cycle.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                day = day.trim();
                // Accepts only a single digit from 0 to 6. Values such as "7", "10" or an empty
                // token are skipped, so the array index stays in range.
                if (day.length() == 1 && Character.isDigit(day.charAt(0)) && day.charAt(0) < '7') {
                    ((CheckBox) viewFinder.getView(weekCheckBoxIds[day.charAt(0) - '0'])).setChecked(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_members) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("IS_SELECT", true);
            intent.putExtra("LOCK_USER_ID", lockUserId);
            startActivityForResult(intent, REQUEST_MEMBER);
        } else if (id == R.id.ev_trigger_time) {
            BottomTimeDialog dialog = new BottomTimeDialog(this, "0");
            dialog.show();
            dialog.setListener(this);
        } else if (id == R.id.gif_view) {
            // Only RECORD_AUDIO is checked. Without it, permissions are requested and this tap
            // does not start recording.
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, 1);
            } else {
                setRecording(stopped);
            }
        } else if (id == R.id.phone_audition) {
            togglePlayback();
        } else if (id == R.id.tv_pick_video) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, REQUEST_VIDEO);
        }
    }

    @Override
    public void onTimeSelected(String tag, int hour, int minute) {
        triggerTime = String.format("%02d:%02d", hour, minute);
        viewFinder.<EntryView>getView(R.id.ev_trigger_time).setRightText(triggerTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == REQUEST_MEMBER) {
            // A missing USER_ID gives 0, which save treats as no member chosen.
            lockUserId = data.getIntExtra("USER_ID", 0);
            viewFinder.<EntryView>getView(R.id.ev_members).setRightText(data.getStringExtra("NICK_NAME"));
        } else if (requestCode == REQUEST_VIDEO && data.getData() != null) {
            copyVideo(data.getData());
        }
    }

    /**
     * Copies the picked video into the cache so it can be uploaded as a file, and reads its length.
     */
    private void copyVideo(Uri uri) {
        // The millisecond stamp gives each pick its own file name; that name later becomes
        // cacheKey.
        File file = new File(getCacheDir(), "message_video_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // A null stream returns before localPath is set, so the previous selection stays.
            if (in == null) return;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On a copy error the toast shows and the earlier localPath, cacheKey and duration are
            // kept.
            ToastUtils.showToast(R.string.save_fail);
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata length is in milliseconds. If it is absent or the retriever fails,
            // duration becomes null and the message is saved without a length.
            duration = ms == null ? null : formatDuration(Long.parseLong(ms));
        } catch (RuntimeException e) {
            duration = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        // Set even when the length is unknown, so the copied file is still used for preview and
        // upload.
        localPath = file.getPath();
        cacheKey = file.getName();
        viewFinder.setText(R.id.tv_pick_video, file.getName());
    }

    private static String formatDuration(long ms) {
        // Whole seconds split into minutes and seconds, so 125000 ms gives "02:05". Minutes are
        // not capped at 59: 3725 s gives "62:05".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms);
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * true starts recording and false stops it, with the same intent so stopService matches.
     * I9MAX locks take at most 10 s, as in AddPetFeedVoiceActivity.
     */
    private void setRecording(boolean start) {
        Intent i = new Intent(this, PM3RecordingService.class);
        Bundle bundle = new Bundle();
        // Start and stop build the same intent and extras.
        bundle.putSerializable("DEVICE_TYPE", deviceBean.getDeviceType());
        i.putExtras(bundle);
        if (memberMode) {
            // The 10000 ms cap goes to the service, and onChronometerTick also stops the recording
            // locally.
            i.putExtra("IS_MAX_TIME", 10 * 1000);
        }
        if (start) {
            // Any preview is stopped before recording begins.
            stopPlaying();
            gifView.setPaused(false);
            stopped = false;
            viewFinder.setText(R.id.tv_voice_tips, getString(R.string.voice_opera_tips));
            // Resets the base so the chronometer counts from 00:00 and the tick check measures
            // this recording only.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
            startService(i);
        } else {
            gifView.setPaused(true);
            viewFinder.setText(R.id.tv_voice_tips, getString(R.string.voice_tips));
            stopped = true;
            timer.stop();
            stopService(i);
        }
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        long time = SystemClock.elapsedRealtime() - chronometer.getBase();
        // Checked on each tick, so a member-mode recording stops at the first tick past 10 s.
        if (memberMode && time > 10 * 1000 && !stopped) {
            setRecording(false);
        }
    }

    @Override
    public void onNetResult(NetEntity netEntity) {
        super.onNetResult(netEntity);
        // PM3RecordingService reports the file path, the object name and the length.
        if ("record_success".equals(netEntity.getTaskId())) {
            ToastUtils.show(getString(R.string.record_finish));
            localPath = netEntity.getResultJsonString();
            cacheKey = netEntity.getCacheKey();
            // The service's reported length is read as milliseconds and shown as "mm:ss".
            duration = formatDuration(netEntity.getSaveDate());
            timer.setText(duration);
            // If the service finishes on its own while the screen still shows recording, this
            // brings the UI and service state back in line.
            if (!stopped) {
                setRecording(false);
            }
        } else if ("record_fail".equals(netEntity.getTaskId())) {
            timer.setText("00:00");
            String path = netEntity.getResultJsonString();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.isFile()) {
                    // Removes the partial file left by a failed recording.
                    file.delete();
                }
            }
            // With localPath cleared, preview and save fall back to playUrl, which is the stored
            // media when editing.
            localPath = null;
            duration = null;
        }
    }

    private void togglePlayback() {
        // A new local file takes priority over the stored URL, so a fresh recording can be
        // previewed before upload.
        String source = !StringChecks.isEmptyOrNullString(localPath) ? localPath : playUrl;
        if (StringChecks.isEmptyOrNullString(source)) {
            showToast(getString(R.string.input_voice_tips));
            return;
        }
        // A second tap while a player exists stops it instead of starting another.
        if (mediaPlayer != null) {
            stopPlaying();
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.setOnCompletionListener(mp -> stopPlaying());
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // Prepares asynchronously; playback starts in the prepared listener, and completion
            // releases the player.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // On a failure the player is released, so the next tap can try again.
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException if the player was never prepared; release
                // still runs either way.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Safe to call repeatedly: it stops recording only when active and releases the player only
     * when one exists.
     */
    private void stopAll() {
        if (!stopped) {
            setRecording(false);
        }
        stopPlaying();
    }

    /**
     * Checks the form, uploads a new recording or video first, then adds or updates the message.
     */
    private void save() {
        // Checks run in this order: title, then member or trigger time, then weekdays, then
        // content; the first failure shows its toast and returns.
        String title = viewFinder.<EntryView>getView(R.id.ev_title).getEditText().trim();
        if (TextUtils.isEmpty(title)) {
            showToast(getString(R.string.input_title_name));
            return;
        }
        if (memberMode && lockUserId == 0) {
            showToastRes(R.string.sel_user_tips);
            return;
        }
        if (!memberMode && StringChecks.isEmptyOrNullString(triggerTime)) {
            showToastRes(R.string.select_trigger_time);
            return;
        }
        if (!memberMode && getCycle().isEmpty()) {
            showToastRes(R.string.select_week_day);
            return;
        }
        String content = null;
        if (messageType == 0) {
            content = ((EditText) viewFinder.getView(R.id.et_content)).getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToastRes(R.string.input_message_content);
                return;
            }
        } else if (StringChecks.isEmptyOrNullString(localPath) && StringChecks.isEmptyOrNullString(playUrl)) {
            showToastRes(messageType == 1 ? R.string.before_recoding : R.string.select_video_tips);
            return;
        }
        // Stops recording and preview before the upload reads localPath.
        stopAll();
        final String text = content;
        registerMediaListener();
        // Only a local file is uploaded. Editing without new media sends the existing playUrl
        // unchanged.
        if (messageType != 0 && !StringChecks.isEmptyOrNullString(localPath)) {
            // The folder depends on the kind, so a video key looks like
            // "Device/videos/message_video_<millis>.mp4".
            String folder = messageType == 1 ? "Device/voices/" : "Device/videos/";
            // The URL is read as the upload reports: the shared result code carries the next answer's message later.
            QCloudController.getInstance().upload(folder + cacheKey, localPath, result -> { String url = result.getMessage(); runOnUiThread(() -> {
                // Success needs a non-empty URL. localPath is then cleared, so a retry after a
                // failed submit reuses the URL without uploading again.
                if (result == ApiResult.ResultCode.SUCCESS && !TextUtils.isEmpty(url)) {
                    playUrl = url;
                    localPath = null;
                    submit(title, text);
                } else {
                    // Ends the state started by registerMediaListener, because no server request
                    // follows this failure.
                    stopPlayback();
                    ToastUtils.showToast(R.string.save_fail);
                }
            }); });
        } else {
            submit(title, text);
        }
    }

    /**
     * Returns the checked weekday numbers as strings; with no day checked it returns an empty
     * list, which save refuses outside member mode.
     */
    private List<String> getCycle() {
        List<String> cycle = new ArrayList<>();
        for (int i = 0; i < weekCheckBoxIds.length; i++) {
            if (((CheckBox) viewFinder.getView(weekCheckBoxIds[i])).isChecked()) {
                cycle.add(String.valueOf(i));
            }
        }
        return cycle;
    }

    /**
     * The list query type of VoiceMessageActivity: 2 for I9MAX and I10M series, 1 for OD, 0 otherwise.
     */
    private int getListType() {
        DeviceType type = deviceBean.getDeviceType();
        if (DeviceType.isI9MAX(type) || DeviceType.isI10MSeries(type)) return 2;
        return DeviceType.OD == type ? 1 : 0;
    }

    private void submit(String title, String content) {
        // Member mode sends the user id with no cycle or time, and other devices send the reverse.
        // Text messages send no URL or length.
        String userId = memberMode ? String.valueOf(lockUserId) : null;
        List<String> cycle = memberMode ? null : getCycle();
        String time = memberMode ? null : triggerTime;
        String url = messageType == 0 ? null : playUrl;
        String length = messageType == 0 ? null : duration;
        if (editBean == null) {
            // A new message carries the device's list type from getListType along with the kind.
            ApiClient.getInstance().publishVideo(TAG, deviceBean.getCameraId(), userId, cycle, title, content, time,
                    url, getListType(), messageType, length, null, null, this::onSaved);
        } else {
            // An update keeps the stored message's id and status.
            ApiClient.getInstance().updateTimedPush(TAG, editBean.getId(), deviceBean.getCameraId(), userId, cycle,
                    title, content, time, url, editBean.getStatus(), messageType, length, null, null, this::onSaved);
        }
    }

    private void onSaved(NetEntity entity) {
        ApiClient.getInstance().deliverResult(entity, resultCode -> {
            // Called first on both outcomes, pairing with registerMediaListener in save.
            stopPlayback();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(resultCode.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        stopAll();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops recording and preview even when the screen closes without back or save.
        stopAll();
        super.onDestroy();
    }
}
