/*
 * Shows one day of a camera's cloud recordings on a time ruler and plays the moment the user
 * picks. When the server reports no video service, it shows a web page instead. The camera from
 * the fragment arguments drives a device status query, and a successful status leads to a history
 * query whose slots feed both the ruler and the slot lookup in playAtTime. Scrolling the ruler or
 * picking a calendar date restarts playback through playAtTime or loadTimeRange. Position events
 * from PlaybackEventSource then move the ruler as playback advances, through a listener registered
 * in initViews and removed in onDestroy.
 */
package com.welnetra.common.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.Payload;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.event.MessageDispatcher;
import com.galsania.avlib.event.PlaybackEventSource;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.base.Toggleable;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.ui.activity.RecordActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.FragmentVisibility;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.TimeRuleView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.welnetra.common.widget.media.bean.AlarmDeviceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraRecordFragment extends BaseFragment implements CalendarDialog.CalendarListener,
        TimeRuleView.OnTimeChangedListener, View.OnClickListener, VideoPlayerListener,
        CustomWebView.PageListener, Toggleable {
    /**
     * Used both as the request tag passed to ApiClient and as the log tag.
     */
    private static String TAG = CameraRecordFragment.class.getName();
    private TimeRuleView timeRuleView;
    private VideoPlayer player;
    /**
     * Selected day that playAtTime and onActivityResult build timestamps from; showRecordOrWeb
     * sets it to today and onDateSelected overwrites it.
     */
    private String year, month, day;
    private List<String> dateList = new ArrayList<>();//日期 标记
    private CameraBean camera;
    /**
     * Base stream address from the last history response; playAtTime does nothing while it is
     * empty.
     */
    private String playUrl = "";
    /**
     * Raw slot maps from the history response; after loadTimeRange their start_time and end_time
     * are clamped to the loaded day, and playAtTime searches these clamped bounds.
     */
    private List<HashMap<String, Object>> timeSlots = new ArrayList<>();
    private AlarmDeviceItem playParams;
    /**
     * Set by onPause and cleared by playAtTime; onVideoPlayerStart pauses a freshly started stream
     * again while it is set.
     */
    private boolean paused;
    private boolean idle = true;//判断现在是否在播放
    /**
     * Set whenever playAtTime starts a stream (and in onDestroy); onResume resumes the player only
     * when it is true.
     */
    private boolean needResume;
    private boolean hasVideo = false;//判断是否显示云录像
    private boolean triedPlay = false;//判断是否显示订阅试用
    /**
     * Ruler position of the playing moment, in the int form returned by DateUtils.formatTimestamp;
     * messageListener advances it as playback reports progress.
     */
    private int currentTime;
    /**
     * Last playback position seen by messageListener; 0 means no baseline yet, so the next
     * position is only recorded, not added.
     */
    private long lastPlayTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_record;
    }

    /**
     * Asks the server whether this camera has cloud video and whether a trial was used, then
     * switches between the recording panel and the web page via showRecordOrWeb.
     */
    private void queryRecordStatus() {
        showLoading();
        ApiClient.getInstance().queryDeviceTask(TAG, camera.getCameraId(), netEntity ->
                ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                    dismissLoading();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        // Both keys must be present; if either is missing, hasVideo and triedPlay
                        // keep their earlier values (false on first load).
                        if (MapUtils.getObject(netEntity.getResultMap(), "video") != null
                                && MapUtils.getObject(netEntity.getResultMap(), "tried")
                                != null) {
                            // The map values are cast to int, so only the number 1 counts as true;
                            // any other number means false.
                            hasVideo = 1 == (int)
                                    MapUtils.getObject(netEntity.getResultMap()
                                            , "video");
                            triedPlay = 1 == (int)
                                    MapUtils.getObject(netEntity.getResultMap(),
                                            "tried");
                        }
                        if (hasVideo) {
                            showRecordOrWeb(true, triedPlay);
                        } else {
                            showRecordOrWeb(false, triedPlay);
                        }
                    }
                }));
    }

    @Override
    protected void initViews() {
        timeRuleView = viewHolder.getView(R.id.video_time_scroll);
        player = viewHolder.getView(R.id.record_player);
        player.setPlayType(VideoPlayer.PlayType.CLOUD_PLAYBACK);
        player.setLoadingText(getString(R.string.Generate_a_replay));
        viewHolder.setOnClickListener(R.id.record_video_calendar, this);
        viewHolder.setOnClickListener(R.id.iv_screen, this);
        viewHolder.setText(R.id.record_video_calendar, DateUtils.today());
        timeRuleView.setCurrentTime(DateUtils.formatTimestamp(System.currentTimeMillis()));
        PlaybackEventSource.getInstance().addListener(messageListener);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            camera = (CameraBean) bundle.getSerializable("intent_bean");
        }

        // Without a camera nothing below can work, so the host activity is closed and the method
        // returns before camera is dereferenced.
        if (camera == null) {
            getActivity().finish();
            return;
        }
        if (player != null) {
            player.setCamera(camera);
            if (!TextUtils.isEmpty(camera.getCameraImg())) {
                player.setBgImage(camera.getCameraImg());
            }
        }
        // Cameras of type "RA2" skip the status query entirely and have the record panel, web
        // container and progress bar all hidden.
        if (!"RA2".equals(camera.getTypeId())) {
            queryRecordStatus();
            player.setCameraType(camera.getTypeId());
        } else {
            viewHolder.setVisible(R.id.cameraRecord, false);
            viewHolder.setVisible(R.id.cameraRecordWV, false);
            viewHolder.setVisible(R.id.Browser_PB, false);
        }
    }

    /**
     * Record branch: wires the ruler and player callbacks, resets the selected day to today and
     * loads today's slots. Web branch: builds a CustomWebView into the cameraRecordWV container,
     * passing the trial flag along. Each web-branch call adds another view to that container.
     */
    public void showRecordOrWeb(boolean isRecord, boolean triedPlay) {
        if (isRecord) {
            timeRuleView.setOnTimeChangedListener(this);
            // playAtTime reuses this single object for every play request, overwriting its URL and
            // ids.
            playParams = new AlarmDeviceItem();
            player.setVideoPlayerListener(this);
            year = DateUtils.currentYear();
            month = DateUtils.currentMonth();
            day = DateUtils.currentDay();
            // Today's bounds as "date 00:00:00" and "date 23:59:59", parsed into the same unit as
            // the slot times they are compared with in loadTimeRange.
            StringBuffer startBuffer = new StringBuffer().append(DateUtils.today()).append(" 00:00:00");
            StringBuffer endBuffer = new StringBuffer().append(DateUtils.today()).append(" 23:59:59");
            long startTime = DateUtils.parseDate(startBuffer.toString());
            long endTime = DateUtils.parseDate(endBuffer.toString());
            loadTimeRange(startTime, endTime);
            viewHolder.setVisible(R.id.cameraRecord, true);
            viewHolder.setVisible(R.id.cameraRecordWV, false);
            viewHolder.setVisible(R.id.Browser_PB, false);
        } else {
            viewHolder.setVisible(R.id.cameraRecord, false);
            viewHolder.setVisible(R.id.cameraRecordWV, true);
            viewHolder.setVisible(R.id.Browser_PB, true);
            ViewGroup.LayoutParams layParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            CustomWebView recordWebView = new CustomWebView(getActivity());
            recordWebView.setLayoutParams(layParams);
            RelativeLayout relativeLayout = viewHolder.getView(R.id.cameraRecordWV);
            relativeLayout.addView(recordWebView);
            recordWebView.attach((RecordActivity) getActivity(), this);
            recordWebView.setInfoMsg(triedPlay);
            // Page variant "1" is appended to the base URL, and the same value is set as the page
            // type.
            recordWebView.loadUrl(ApiClient.getInstance().recordHtmlUrl + "1");
            recordWebView.setPageType(Integer.valueOf("1"));
            recordWebView.setDeviceId(camera.getCameraId());
            recordWebView.setCamera(camera);
        }
    }

    /**
     * Fetches the recorded slots of one camera starting at startTime, clamps each to [startTime,
     * endTime], draws them on the ruler and starts playback at the first slot.
     */
    private void loadTimeRange(final long startTime, final long endTime) {
        // Clears the progress baseline so the next position event does not add a delta from the
        // previous day's stream.
        lastPlayTime = 0;
        timeRuleView.clearParts();
        ApiClient.getInstance().queryHistory(TAG, camera.getCameraId(), startTime,
                netEntity -> ApiClient.getInstance().handleResult(netEntity, resultCode -> {
                    DialogHelper.getInstance().dismissDialog();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        playUrl = MapUtils.getString(netEntity.getResultMap(), "play_url");
                        timeSlots = MapUtils.getList(netEntity.getResultMap(), "times");
                        // No slots for the day: the ruler stays empty, a toast is shown and
                        // nothing plays.
                        if (timeSlots == null || timeSlots.size() == 0) {
                            timeRuleView.clearParts();
                            ToastUtils.show(getString(R.string.no_playblack));
                            return;
                        }
                        List<TimeRuleView.TimeSlot> list = new ArrayList<>();
                        for (HashMap<String, Object> bean : timeSlots) {
                            // Slot bounds arrive as strings and are parsed to long; a missing or
                            // non-numeric value throws NumberFormatException.
                            long start = Long.parseLong(MapUtils.getString(bean, "start_time"));
                            long end = Long.parseLong(MapUtils.getString(bean, "end_time"));
                            // Clamping example: with day bounds 1000..1999 a slot 900..1200
                            // becomes 1000..1200. The clamped value is written back into the map
                            // so playAtTime searches the same bounds the ruler shows.
                            if (startTime > start) {
                                start = startTime;
                                bean.put("start_time", start);
                            }
                            if (endTime < end) {
                                end = endTime;
                                bean.put("end_time", end);
                            }
                            TimeRuleView.TimeSlot sl = new TimeRuleView.TimeSlot();
                            // Slot times are seconds; they are multiplied by 1000 because
                            // formatTimestamp takes milliseconds, as in initViews where it
                            // receives System.currentTimeMillis().
                            sl.start = DateUtils.formatTimestamp(start * 1000);
                            sl.end = DateUtils.formatTimestamp(end * 1000);
                            LogUtils.debug(TAG, "startTime: " + TimeRuleView.formatTime(sl.start) + "  endTime: " + TimeRuleView.formatTime(sl.end));
                            list.add(sl);
                        }
                        if (list.size() > 0) {
                            // Replaces whatever parts the ruler holds with this response's slots.
                            timeRuleView.clearParts();
                            timeRuleView.setTimePartList(list);
                            // Playback starts at the first slot in response order.
                            currentTime = list.get(0).start;
                            LogUtils.debug(TAG, "scrollTime: " +
                                    TimeRuleView.formatTime(currentTime));
                            // Playback and ruler positioning happen only while the fragment is
                            // attached and visible to the user; otherwise the slots are drawn but
                            // nothing plays.
                            if (getActivity() != null && getUserVisibleHint()) {
                                playAtTime(TimeRuleView.formatTime(currentTime));
                                timeRuleView.setCurrentTime(currentTime);
                            }
                        }
                    }
                }));
    }

    /**
     * Turns a ruler time string into a timestamp on the selected day, finds the slot containing it
     * and streams from that moment to the end of that slot.
     */
    private void playAtTime(String time) {
        // The time string is appended to the buildDate output with no separator.
        StringBuffer bf = new StringBuffer().append(DateUtils.buildDate(year, month, day)).append(time);
        final Long utime = DateUtils.parseDate(bf.toString());
        // Any running stream is stopped before the new one starts.
        if (!idle) {
            player.stopPlayback();
        }
        // A new stream restarts position tracking from zero.
        lastPlayTime = 0;
        if (!StringChecks.isEmptyOrNullString(playUrl) && camera != null) {
            if (timeSlots == null || timeSlots.isEmpty()) {
                return;
            }
            for (Map<String, Object> bean : timeSlots) {
                Long startTime = Long.parseLong(MapUtils.getString(bean, "start_time"));
                Long endTime = Long.parseLong(MapUtils.getString(bean, "end_time"));
                // Bounds are inclusive and the first matching slot wins. Example: utime 1100 in
                // slot 1000..1200 gives a URL ending "&start_time=1100&end_time=1200".
                if (utime >= startTime && utime <= endTime) {
                    idle = false;
                    needResume = true;
                    paused = false;
                    String url = playUrl + "&start_time=" + utime + "&end_time=" + endTime;
                    LogUtils.debug(TAG, "playUrl: " + url);
                    playParams.setPlayType(MediaControl.PlayType.REPLAY_TYPE);
                    playParams.setUrl(url);
                    playParams.setCameraId(camera.getCameraId());
                    playParams.setVideoID(0);
                    player.playDevice(playParams, camera.getDeviceType(), false, false);
                    // Reapplies the player's current mute state to the new RTMP stream.
                    player.setMuteWithType(player.isMuted(), MediaControl.AgreementType.RTMP);
                    return;
                }
            }
            // Reached when the chosen time falls in a gap between slots.
            ToastUtils.show(getString(R.string.no_playblack));
        }
    }

    @Override
    public void onTimeChanged(int time) {
        currentTime = time;
        // Calls setViewVisible with true, the opposite of the call made in onTimeScrolling.
        viewHolder.setViewVisible(R.id.record_video_time, true);
        playAtTime(TimeRuleView.formatTime(time));
    }

    @Override
    public void onFullScreenChanged(boolean isFullscreen) {
        if (getActivity() == null) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) player.getLayoutParams();
        layoutParams.dimensionRatio = isFullscreen ? null : "16:9";
        layoutParams.bottomToBottom = isFullscreen ? 0 : -1;
        player.setLayoutParams(layoutParams);
        ((RecordActivity) getActivity()).setNavBarVisible(!isFullscreen);
        viewHolder.setVisible(R.id.iv_screen, !isFullscreen);
    }

    @Override
    public void onTimeScrolling(int scrollTime) {
        viewHolder.setViewVisible(R.id.record_video_time, false);
        viewHolder.setText(R.id.record_video_time, TimeRuleView.formatTime(scrollTime));
    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        LogUtils.debug(TAG, year + "-" + month + "-" + day);
        this.year = year;
        this.month = month;
        this.day = day;
        viewHolder.setText(R.id.record_video_calendar, year + "-" + month + "-" + day);
        if (!idle) {
            player.stopPlayback();
        }
        // Unlike the today bounds, these append the time to buildDate's output without a space,
        // the same way playAtTime does.
        StringBuffer startBuffer = new StringBuffer().append(DateUtils.buildDate(year, month, day)).append("00:00:00");
        StringBuffer endBuffer = new StringBuffer().append(DateUtils.buildDate(year, month, day)).append("23:59:59");
        long startTime = DateUtils.parseDate(startBuffer.toString());
        long endTime = DateUtils.parseDate(endBuffer.toString());
        loadTimeRange(startTime, endTime);
    }

    @Override
    public void onPageStart(WebView view, String url, Bitmap favicon) {
        // Resets and shows the progress bar at the start of each page load; the load callbacks
        // below hide it on success or error.
        viewHolder.setVisible(R.id.Browser_PB, true);
        viewHolder.setProgress(R.id.Browser_PB, 0);
    }

    @Override
    public void onProgress(WebView view, int progress) {
        // Reports the load progress on a 0 to 100 scale.
        viewHolder.setMaxAndProgress(R.id.Browser_PB, progress, 100);
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        viewHolder.setVisible(R.id.Browser_PB, false);
    }

    @Override
    public void onPageFinishedError(WebView view, String url) {
        viewHolder.setVisible(R.id.Browser_PB, false);

    }

    @Override
    public void onTitleReceived(WebView view, String title) {

    }

    @Override
    public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);
        if ("pay_succ".equals(entity.getTaskId())) {
            queryRecordStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "--------");
        // -1 is Activity.RESULT_OK; only an OK result with request code 200 reloads the selected
        // day, and "RA2" cameras are skipped.
        if (resultCode == -1) {
            if (requestCode == 200) {
                StringBuffer startBuffer = new StringBuffer().append(DateUtils.buildDate(year, month, day)).append("00:00:00");
                StringBuffer endBuffer = new StringBuffer().append(DateUtils.buildDate(year, month, day)).append("23:59:59");
                long startTime = DateUtils.parseDate(startBuffer.toString());
                long endTime = DateUtils.parseDate(endBuffer.toString());
                if (!"RA2".equals(camera.getTypeId())) {
                    if (hasVideo) {
                        loadTimeRange(startTime, endTime);
                    } else {
                        ToastUtils.show(getString(R.string.no_playblack));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.record_video_calendar) {
            CalendarDialog cd = new CalendarDialog(getActivity());
            cd.show();
            cd.setDaysWithThings(dateList);
            cd.setListener(this);
        } else if (id == R.id.iv_screen) {
            player.animateScreenshot(false);
        }
    }

    @Override
    public boolean isToggled() {
        if (player != null && player.isFullScreen()) {
            player.togglePlay();
            return true;
        }
        return FragmentVisibility.hasVisibleChildFragment(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The event listener is removed before the player is nulled; messageListener also checks
        // for a null player.
        PlaybackEventSource.getInstance().removeListener(messageListener);
        if (player != null) {
            player.stopPlayback();
            player = null;
            needResume = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (player != null) {
            player.pausePlayback();
            DialogHelper.getInstance().dismissDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (needResume && player != null) {
            player.resumePlayback();
            player.setMuteWithType(player.isMuted(), MediaControl.AgreementType.RTMP);
        }
    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onPlayError(int errorCode) {

    }

    @Override
    public void onVideoInfo(PlaybackInfo info) {

    }

    @Override
    public void onTfTimeChanged(int time, String status) {
    }

    @Override
    public void onVideoPlayerStart() {
        player.applySoundMute(false, player.devicePwd);
        timeRuleView.moveToTime(currentTime);
        if (paused || ((RecordActivity) getActivity()).isTfRecording()) {
            player.pausePlayback();
        }
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onVideoPlayerClick(View v) {
    }

    @Override
    public void onAllSelected() {
    }

    @Override
    public void onRecordSaved(final String path, final String message) {

    }

    @Override
    public void onTypeSelected(int type) {

    }

    @Override
    public void onFileChooserOpen() {

    }

    @Override
    public void onControlsToggled(boolean visible) {

    }

    @Override
    public void onBufferProgress(int current, int all) {

    }

    /**
     * Handles player events from PlaybackEventSource: code 13 shows the player's default image,
     * and code 330 advances the ruler by the playback progress since the previous event.
     */
    private MessageDispatcher.EventListener messageListener = new MessageDispatcher.EventListener() {
        @Override
        public void onEvent(Payload payload) {
            // Events that arrive after the activity is gone or after onDestroy nulled the player
            // are ignored.
            if ( getActivity() == null || getActivity().isFinishing()|| player == null ) {
                return;
            }
            LogUtils.debug(TAG, "getMessageCode   " + payload.getCode());
            switch (payload.getCode()) {
                // show the player's default image
                case 13:
                    player.showDefaultImage();
                    break;
                // playback position update
                case 330:
                    PlaybackInfo info = (PlaybackInfo) payload.getData();
                    // Only RTMP positions are tracked, since cloud playback is started as RTMP in
                    // playAtTime.
                    if (MediaControl.AgreementType.RTMP != info.getAgreementType()) {
                        return;
                    }
                    LogUtils.debug(TAG, "播放文件时间戳=" + info.getPlayTime());
                    // The reported play time is divided by 1000 before use; a result of 0 carries
                    // no progress and is skipped.
                    long playtime = info.getPlayTime() / 1000;
                    if (playtime == 0) {
                        return;
                    }
                    // Only the delta is applied. Example: lastPlayTime 50, new playtime 53,
                    // currentTime 36000 gives 36003. The first event after a reset only sets the
                    // baseline.
                    if (lastPlayTime != 0) {
                        currentTime = (int) (currentTime + (playtime - lastPlayTime));
                    }
                    lastPlayTime = playtime;
                    timeRuleView.moveToTime(currentTime);
                    break;
                default:
                    break;
            }
        }
    };
}
