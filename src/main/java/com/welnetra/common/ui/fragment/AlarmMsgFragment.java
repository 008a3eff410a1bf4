/*
 * Shows alarm events for one camera passed in the host activity's intent. It asks the server
 * whether the cloud alarm feature is on, then shows either a video player with a list of alarm
 * clips or a web page in its place. initData reads the camera, date and optional clip from the
 * intent, fills the type spinner, starts the status query and builds the list request; the query's
 * callback calls showEventContent to pick the view. Spinner and date changes rebuild the request
 * from the shared typeIndex and selectedDate fields. The download button binds LoadFileService,
 * whose callbacks clear the downloading flag and unbind.
 */
package com.welnetra.common.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.PlaybackInfo;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.AlertMsgAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.service.LoadFileService;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.EventMessageActivity;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.media.bean.AlarmDeviceItem;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlarmMsgFragment extends BaseFragment implements View.OnClickListener, CalendarDialog.CalendarListener, AlertMsgAdapter.OnAlertActionListener, CustomWebView.PageListener, VideoPlayerListener, SmartSpinner.OnItemSelectedListener {
    /**
     * Set from the "alarm" value of the status reply, where 1 means on; it stays false until the
     * first reply arrives and keeps its last value when the key is missing.
     */
    private boolean alarmEnabled = false;
    protected UniversalRVWithPullToRefresh recyclerView;
    protected AlertMsgAdapter videoAdapter;
    private ListParams listRequest;
    private VideoPlayer playerView;
    private AlarmDeviceItem playInfo;
    private boolean serviceBound;
    private CameraBean camera;
    private String selectedDate;
    private CalendarDialog datePicker;
    private SmartSpinner spinner;
    /**
     * Spinner position, used as an index into detectionTypes or lingerTypes, so the spinner list
     * built by getDetectionTypes must keep the same order as those arrays; for example, position 2
     * sends "LINGER" on I9MAX or I10M devices and "VOICE" on others.
     */
    private int typeIndex;
    private int videoId;
    private String intentUrl;
    private String intentVideoName;
    /**
     * Server type codes by spinner position; index 0 is empty and goes with the "total message"
     * entry, which applies no type filter.
     */
    private String[] detectionTypes = new String[]{"", "MOVE", "VOICE", "CRY", "VIDEO_UPLOAD"};
    /**
     * Type codes for I9MAX and I10M devices, whose spinner lists movement, linger and long linger
     * after the total entry.
     */
    private String[] lingerTypes = new String[]{"", "MOVE", "LINGER", "LONGLINGER"};
    /**
     * True from the service's onStart until onSuccess or onFail; while it is set, the download
     * button shows a toast instead of binding again.
     */
    private boolean downloading = false;
    /**
     * Once bound, the connection installs a callback in the service; success or failure unbinds
     * it, so each download click binds anew.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LoadFileService.LocalBinder localBinder = (LoadFileService.LocalBinder) service;
            LoadFileService myService = localBinder.getService();
            myService.setListener(new LoadFileService.DownloadCallback() {
                @Override
                public void onStart() {
                    // The callbacks run on the download thread. The flag is set here at once, so a
                    // later onSuccess or onFail clears it; only the toast is posted to the UI thread.
                    downloading = true;
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(ProjectContext.instance, getString(R.string.start_download), Toast.LENGTH_LONG).show();
                    });
                }

                @Override
                public void onSuccess(String message) {
                    downloading = false;
                    // Unbinds and shows the result only while still bound, because the
                    // network-failure handler or onDestroy may already have unbound, and unbinding
                    // a connection that is not registered throws IllegalArgumentException.
                    if (serviceBound) {
                        getActivity().unbindService(serviceConnection);
                        serviceBound = false;
                        getActivity().runOnUiThread(() -> {
                            Toast.makeText(ProjectContext.instance, message, Toast.LENGTH_LONG).show();
                        });
                    }
                }

                @Override
                public void onFail(String message) {
                    downloading = false;
                    if (serviceBound) {
                        getActivity().unbindService(serviceConnection);
                        serviceBound = false;
                        getActivity().runOnUiThread(() -> {
                            Toast.makeText(ProjectContext.instance, message, Toast.LENGTH_LONG).show();
                        });
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * The clip url and name travel as intent extras; serviceBound is set as soon as the bind is
     * requested, before onServiceConnected runs, so every unbind path treats the connection as
     * live from here on.
     */
    private void bindDownloadService(String intentString, String videoName) {
        Intent intent = new Intent(getActivity(), LoadFileService.class);
        intent.putExtra("intent_string", intentString);
        intent.putExtra("video_name", videoName);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Asks the server for this camera's task state and answers asynchronously: on success it hides
     * the empty layout, reads "alarm" and "tried" (1 means true for each) and switches the content
     * through showEventContent; on failure it shows the empty layout as a failed request.
     */
    private void loadAlarmState() {
        ApiClient.getInstance().queryDeviceTask(AlarmMsgFragment.class.getSimpleName(), camera.getCameraId(), entity -> {
            ApiClient.getInstance().deliverResult(entity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    viewFinder.setVisible(R.id.emptyLayout, false);
                    // The cast expects an Integer; a missing key leaves alarmEnabled unchanged.
                    if (null != MapUtils.getObject(entity.getResultMap(), "alarm"))
                        alarmEnabled = 1 == (int) MapUtils.getObject(entity.getResultMap(), "alarm");

                    boolean isTriedBeyond = false;
                    if (null != MapUtils.getObject(entity.getResultMap(), "tried") && 1 == (int) MapUtils.getObject(entity.getResultMap(), "tried"))
                        isTriedBeyond = true;

                    if (alarmEnabled) {
                        showEventContent(true, isTriedBeyond);
                    } else {
                        showEventContent(false, isTriedBeyond);
                    }
                } else {
                    viewFinder.setVisible(R.id.emptyLayout, true);
                    ((EmptyLayout) viewFinder.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyType.REQ_FAIL);
                }
            });

        });
    }

    /**
     * Page callbacks drive the Event_PB bar: it is shown at 0 when a page starts and hidden when
     * the page finishes or fails.
     */
    @Override
    public void onPageStart(WebView view, String url, Bitmap favicon) {
        viewFinder.setVisible(R.id.Event_PB, true);
        viewFinder.setProgress(R.id.Event_PB, 0);
    }

    @Override
    public void onPageFinishedError(WebView view, String url) {
        viewFinder.setVisible(R.id.Event_PB, false);
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        viewFinder.setVisible(R.id.Event_PB, false);

    }

    @Override
    public void onTitleReceived(WebView view, String title) {
        // The null check covers a fragment that is no longer attached.
        EventMessageActivity activity = (EventMessageActivity) getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    @Override
    public void onProgress(WebView view, int progress) {
        // Web view progress is a percentage, so the maximum is 100.
        viewFinder.setMaxAndProgress(R.id.Event_PB, progress, 100);
    }

    @Override
    public void onVideoInfoLoaded(PlaybackInfo playbackInfo) {

    }

    /**
     * Fullscreen drops the 16:9 ratio and pins the player's bottom to the parent so it fills the
     * screen, and hides the activity's nav bar; leaving fullscreen restores the ratio and unsets
     * the bottom constraint.
     */
    @Override
    public void onVideoFullscreenChanged(boolean fullscreen) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
        layoutParams.dimensionRatio = fullscreen ? null : "16:9";
        layoutParams.bottomToBottom = fullscreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        ((EventMessageActivity) getActivity()).viewFinder.setVisible(R.id.NavBar, !fullscreen);
    }

    @Override
    public void onVideoProgressChanged(int current, int total) {

    }

    @Override
    public void onVideoError(int resultCode, String resultMessage) {

    }

    @Override
    public void onVideoNameChanged(String videoName, String videoDate) {

    }

    @Override
    public void onVideoPageChanged(int page) {

    }

    @Override
    public void onVideoPlayStopped() {

    }

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public void onMuteChanged(boolean muted) {

    }

    public void onSpinnerItemSelected(int position) {

    }

    /** The alarm page has no file input. */
    @Override
    public void onFileChooserOpen() {
    }

    @Override
    public void onVideoListRefreshed() {

    }

    /**
     * Binds the views that initData and the callbacks use: the player plays cloud alarm clips with
     * sound on and reports to this fragment, and the spinner opens as a popup anchored on
     * R.id.lines and reports selections here.
     */
    @Override
    protected void initViews() {
        playerView = viewFinder.getView(R.id.video_player);
        playerView.setPlayType(VideoPlayer.PlayType.CLOUD_ALARM);
        playerView.setMuteStatus(false);
        playerView.setVideoPlayerListener(this);

        spinner = viewFinder.getView(R.id.smart_spinner);
        spinner.setActivity(getActivity());
        spinner.setShowAsPup(viewFinder.getView(R.id.lines));
        spinner.setListener(this);

        recyclerView = viewFinder.getView(R.id.recycle_view);
        viewFinder.setOnClickListener(R.id.tv_total_massage, this);
        viewFinder.setOnClickListener(R.id.tv_select_date, this);
        datePicker = new CalendarDialog(getActivity());
        datePicker.setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarm_msg;
    }

    /**
     * Builds the spinner labels by device type, with "total" always at position 0. A QT2 adds four
     * types, the Q1 Pro series three, I9MAX and I10M movement plus two linger types, and any other
     * device only movement. The order must match detectionTypes or lingerTypes, which
     * onItemSelected indexes by position.
     */
    public List<String> getDetectionTypes(DeviceType type) {
        List<String> detectionTypes = new ArrayList<>();
        detectionTypes.add(getString(R.string.total_message));
        if (DeviceType.isQT2(type)) {
            detectionTypes.add(getString(R.string.move_detection));
            detectionTypes.add(getString(R.string.voices_detection));
            detectionTypes.add(getString(R.string.cry_detection));
            detectionTypes.add(getString(R.string.video_msg));
        } else if (DeviceType.isQ1ProSeries(type)) {
            detectionTypes.add(getString(R.string.move_detection));
            detectionTypes.add(getString(R.string.voices_detection));
            detectionTypes.add(getString(R.string.cry_detection));
        } else if (DeviceType.isI9MAX(type) || DeviceType.isI10MSeries(type)) {
            detectionTypes.add(getString(R.string.move_detection));
            detectionTypes.add(getString(R.string.lock_linger));
            detectionTypes.add(getString(R.string.lock_linger_long));
        } else {
            detectionTypes.add(getString(R.string.move_detection));
        }
        return detectionTypes;
    }

    /**
     * With isPlayer true, it creates a fresh playInfo, shows the player layout, hides the web view
     * and plays the intent's clip if one was given. Otherwise it shows the web page with its
     * progress bar, attaches the page callbacks and passes the camera and its unread alarm count,
     * which becomes "0" when empty.
     */
    public void showEventContent(boolean isPlayer, boolean isTriedBeyond) {
        if (isPlayer) {
            // playInfo is created only here; playReplayVideo returns early while it is null, but
            // onItemClick and the download button read it without a check.
            playInfo = new AlarmDeviceItem();
            viewFinder.setVisible(R.id.EventLayout, true);
            viewFinder.setVisible(R.id.EventWV, false);
            viewFinder.setVisible(R.id.Event_PB, false);
            if (!StringChecks.isEmptyOrNullString(intentUrl))
                playReplayVideo(intentUrl, intentVideoName);
        } else {
            viewFinder.setVisible(R.id.EventLayout, false);
            viewFinder.setVisible(R.id.EventWV, true);
            viewFinder.setVisible(R.id.Event_PB, true);
            CustomWebView eventWV = viewFinder.getView(R.id.EventWV);
            eventWV.attach((BaseActivity) getActivity(), this);
            String alarmCount = camera.getNoReadAlarmCount();
            if (StringChecks.isEmptyOrNullString(alarmCount))
                alarmCount = "0";
            // The url ends in page type 0, the same value given to setPageType below.
            eventWV.loadUrl(ApiClient.getInstance().serviceCategoryHtmlUrl + 0);
            eventWV.setAlarmCount(alarmCount);
            eventWV.setCamera(camera);
            eventWV.setPageType(Integer.valueOf("0"));
            eventWV.setDeviceId(camera.getCameraId());
            eventWV.setDeviceType(camera.getDeviceType());
        }
    }

    @Override
    public void onAllSelected() {

    }

    /**
     * Replays the tapped row's "video_url". The name is the current thread's CPU time in
     * milliseconds, and the download button later passes it to the service as the video name.
     */
    @Override
    public void onItemClick(Map<String, Object> map) {
        playInfo.setPlayType(MediaControl.PlayType.REPLAY_TYPE);
        playInfo.setUrl((String) map.get("video_url"));
        playInfo.setVideoName(String.valueOf(SystemClock.currentThreadTimeMillis()));
        playInfo.setCameraId(camera.getCameraId());
        playInfo.setVideoID(0);
        playerView.startAlarmPlay(playInfo, false, false);
        // Reapplies the player's current mute state to the newly started clip.
        playerView.applySoundMute(playerView.isMuted(), playerView.devicePwd);
    }

    /**
     * Does nothing until showEventContent(true, …) has created playInfo, so the delayed first-row
     * play from the list callback is dropped when the status reply said alarm off.
     */
    public void playReplayVideo(String videoUrl, String videoName) {
        if (playInfo == null)
            return;
        playInfo.setPlayType(MediaControl.PlayType.REPLAY_TYPE);
        playInfo.setUrl(videoUrl);
        playInfo.setVideoName(videoName);
        playInfo.setCameraId(camera.getCameraId());
        playInfo.setVideoID(0);
        if (playerView != null) {
            playerView.startAlarmPlay(playInfo, false, false);
            playerView.applySoundMute(playerView.isMuted(), playerView.devicePwd);
        }
    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        // Stored as "year-month-day" from the dialog's strings; onClick later splits it on "-" to
        // reopen the calendar at this date.
        selectedDate = year + "-" + month + "-" + day;
        viewFinder.setText(R.id.tv_select_date, selectedDate);
        // I9MAX and I10M series devices take their code from lingerTypes, others from
        // detectionTypes, at typeIndex; the range runs from 00:00:00 to 23:59:59 of the chosen
        // day. This needs listRequest, which initData creates.
        listRequest.setExtras(ApiClient.getInstance()
                .buildTypeTimeRangeParams(camera.getCameraId(),
                        (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) ? lingerTypes[typeIndex] : detectionTypes[typeIndex],
                        String.valueOf(DateUtils.parseToTimestamp(selectedDate + " 00:00:00")),
                        String.valueOf(DateUtils.parseToTimestamp(selectedDate + " 23:59:59"))));
        recyclerView.setParams(listRequest);
    }

    @Override
    public void onTypeSelected(int type) {

    }

    @Override
    public void onItemSelected(String item, int position) {
        // Same rebuild as onDateSelected, using the new position with the current date.
        typeIndex = position;
        listRequest.setExtras(ApiClient.getInstance()
                .buildTypeTimeRangeParams(camera.getCameraId(),
                        (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) ? lingerTypes[typeIndex] : detectionTypes[typeIndex],
                        String.valueOf(DateUtils.parseToTimestamp(selectedDate + " 00:00:00")),
                        String.valueOf(DateUtils.parseToTimestamp(selectedDate + " 23:59:59"))));
        recyclerView.setParams(listRequest);
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onNetEntity(NetEntity netEntity) {
        super.onNetEntity(netEntity);
        // Network failure shows a toast and unbinds a bound download service; recovery queries the
        // alarm state again and refreshes the list; "pay_succ" only queries the state again.
        if ("NetWorkStateFail".equals(netEntity.getTaskId())) {
            showToast(getString(R.string.network_error));
            if (serviceBound) {
                getActivity().unbindService(serviceConnection);
                serviceBound = false;
            }
        } else if ("NetWorkStateSucc".equals(netEntity.getTaskId())) {
            loadAlarmState();
            recyclerView.startRefresh();
        } else if ("pay_succ".equals(netEntity.getTaskId())) {
            loadAlarmState();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the calendar at the current date; selectedDate must hold three numeric parts split
        // by "-", otherwise Integer.valueOf or the array index throws.
        if (v.getId() == R.id.tv_select_date) {
            datePicker.show();
            String[] strings = selectedDate.split("-");
            datePicker.setSelectedDate(Integer.valueOf(strings[0]), Integer.valueOf(strings[1]), Integer.valueOf(strings[2]));
            if (camera != null)
                datePicker.setDeviceId(camera.getCameraId());
        }
    }

    @Override
    public void onDestroy() {
        // Releases a bound download service before the fragment goes, then stops the player if it
        // is still playing.
        if (serviceBound && getActivity() != null) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
        if (playerView != null && playerView.getIsPlaying()) {
            playerView.pausePlayback();
            playerView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping is posted 100 ms later on the player's queue; playerView is used without a null
        // check, so initViews must have run.
        playerView.postDelayed(() -> {
            playerView.pausePlayback();
            playerView.stopPlayback();
        }, 100);
    }

    @Override
    protected void initData() {
        // Reads the camera and date extras and stops early when there is no camera. A missing date
        // becomes today; an empty one becomes the EventMessageActivity's date as yyyy-MM-dd, or
        // today under any other host; any other value is reformatted to yyyy-MM-dd.
        if (getActivity() == null) return;
        camera = (CameraBean) getActivity().getIntent().getSerializableExtra("intent_bean");
        selectedDate = getActivity().getIntent().getStringExtra("DATE");
        LogUtils.d("时间问题<1>: mSelTimeStr=" + selectedDate);
        if (camera == null) {
            return;
        }
        if (selectedDate == null) {
            selectedDate = DateUtils.getCurrentDate();
            LogUtils.d("时间问题<2>: mSelTimeStr=" + selectedDate);
        } else if (StringChecks.isEmptyOrNullString(selectedDate)) {
            if (getActivity() instanceof EventMessageActivity) {
                selectedDate = DateUtils.formatDate(((EventMessageActivity)
                        getActivity()).getDate(), "yyyy-MM-dd");
                LogUtils.d("时间问题<3-1>: mSelTimeStr=" + selectedDate);
            } else {
                selectedDate = DateUtils.getCurrentDate();
                LogUtils.d("时间问题<3-2>: mSelTimeStr=" + selectedDate);
            }
        } else {
            selectedDate = DateUtils.formatDate(selectedDate, "yyyy-MM-dd");
            LogUtils.d("时间问题<4>: mSelTimeStr=" + selectedDate);
        }
        viewFinder.setText(R.id.tv_select_date, selectedDate);
        // VIDEO_ID 0 means no preselected row; intent_string and video_name, when present, give
        // the clip that showEventContent plays.
        videoId = getActivity().getIntent().getIntExtra("VIDEO_ID", 0);
        intentUrl = getActivity().getIntent().getStringExtra("intent_string");
        intentVideoName = getActivity().getIntent().getStringExtra("video_name");
        playerView.setCamera(camera);
        spinner.setData(getDetectionTypes(camera.getDeviceType()));
        // The reply to loadAlarmState arrives asynchronously; the check below reads alarmEnabled
        // as currently held and, when it is true, skips building the list and its request.
        loadAlarmState();
        if (alarmEnabled) {
            return;
        }
        // The first request covers the whole selected day with a null type, so no type filter, and
        // shows the no-record style when it is empty.
        listRequest = new ListParams();
        listRequest.setEmptyStyle(EmptyLayout.EmptyType.NO_RECORD);
        listRequest.setMessage(ApiClient.getInstance().videoUrl);
        listRequest.setExtras(ApiClient.getInstance()
                .buildTypeTimeRangeParams(camera.getCameraId(), null,
                        String.valueOf(DateUtils.parseToTimestamp(selectedDate + " 00:00:00")),
                        String.valueOf(DateUtils.parseToTimestamp(selectedDate + " 23:59:59"))));
        listRequest.setTexts("videos");
        videoAdapter = new AlertMsgAdapter(getActivity());
        if (videoId != 0)
            videoAdapter.setPosition(videoId);
        videoAdapter.setListener(this);
        listRequest.setTitle(AlarmMsgFragment.class.getSimpleName());
        listRequest.setShowFooter(true);
        listRequest.setHint("page");
        recyclerView.setISFirstDeal(false);
        // Runs after each list load: writes the clip count, and clears the player's info when the
        // list is empty. Otherwise it unchecks all rows and, when the intent gave no clip and
        // nothing is playing, checks row 0 and plays its url after 500 ms.
        listRequest.setOptions(entity -> {
            if (getActivity() == null) return;
            viewFinder.setText(R.id.tv_total_massage, videoAdapter.getItems().size() + getString(R.string.num_video));
            if (videoAdapter == null || videoAdapter.getItems() == null || videoAdapter.getItems().size() <= 0) {
                playerView.setVideoInfo(null);
            } else {
                videoAdapter.setAllChecked(false);
                if (StringChecks.isEmptyOrNullString(intentUrl) && !playerView.getIsPlaying()) {
                    videoAdapter.setItemChecked(0, true);
                    recyclerView.postDelayed(() -> playReplayVideo((String) ((Map) videoAdapter.getItems().get(0)).get("video_url"), String.valueOf(SystemClock.currentThreadTimeMillis())), 500);
                }
            }
        });
        recyclerView.bindAdapter(listRequest, videoAdapter);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Restarts the last clip when the player is idle and playInfo holds a url.
        if (playerView != null && !playerView.getIsPlaying() && playInfo != null && !StringChecks.isEmptyOrNullString(playInfo.getUrl())) {
            playerView.startAlarmPlay(playInfo, false, false);
        }
    }

    @Override
    public void onVideoPlayerClick(View view) {
        // Binds the download service with the current clip's url and name unless a download is
        // running, in which case only a toast is shown.
        if (view.getId() == R.id.VideoPlayer_download) {
            if (!downloading) {
                String url = playInfo.getUrl();
                String videoName = playInfo.getVideoName();
                bindDownloadService(url, videoName);
            } else
                showToast(getString(R.string.down_loading));
        }
    }
}
