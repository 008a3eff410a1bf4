/*
 * Plays back the recordings stored on a camera's TF card for one chosen day, showing them as
 * segments on a time ruler and driving a VideoPlayer over a peer link. The first time the page is
 * shown for an online camera, the stored device password is read on the background thread and
 * handed to the main thread through messageHandler; then TF card info is requested.
 * messageListener gets the results: card info, the dates that have files, pages of file lists
 * (each appended to remoteFiles until an empty page ends paging), playback length and progress.
 * seekToTime turns a clock time into a file index and offset. Link results arrive in onSuccess,
 * where the shared static NetWorkStateReceiver.hasNetworkChange chooses between re-seeking and
 * simply resuming.
 */
package com.welnetra.common.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.galsania.avlib.model.Connection;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.model.RecordFile;
import com.galsania.avlib.model.TfCardInfo;
import com.galsania.avlib.event.EventDispatcher;
import com.galsania.avlib.event.PlaybackEventSource;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.Callback;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.base.Toggleable;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.db.DevicePwdDao;
import com.welnetra.common.dialog.AddDeviceDialog;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.ui.activity.RecordActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.FragmentVisibility;
import com.welnetra.common.util.NetworkUtils;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.TimeRuleView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.media.bean.ConnectParams;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TFRecordFragment extends BaseFragment implements
        CalendarDialog.CalendarListener, TimeRuleView.OnTimeChangedListener, View.OnClickListener, VideoPlayerListener, Callback<Connection>, Toggleable {

    private CalendarDialog calendarDialog;
    /**
     * The selected day as strings from DateUtils, replaced by onDateSelected; every file query,
     * ruler clip time and seek time is built from them.
     */
    private String year;
    private String month;
    private String day;
    private VideoPlayer videoPlayer;
    private TimeRuleView timeRuleView;
    private ConnectParams playerInfo;

    /**
     * Set from the calendar's type choice; when it is 3, the query range ends at
     * DateUtils.getDayEndTime instead of the next midnight.
     */
    private int queryMode;
    /**
     * All files for the selected day, in the order the pages arrived; cleared when page 1 is
     * requested or the date changes, and indexed by playIndex.
     */
    private List<RecordFile> remoteFiles = new ArrayList<>();
    /**
     * Days that have recordings, appended on each dates event and handed to the calendar to mark
     * those days.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Stays 0 in this class; it is passed as the partition argument of every file query.
     */
    private int pageIndex = 0;// tf文件分区
    /**
     * Index into remoteFiles of the file being played; set by the scan in seekToTime and moved
     * forward when a file ends.
     */
    private int playIndex = 0;
    /**
     * Milliseconds into the current file where playback should begin: (query seconds − file start
     * seconds) × 1000.
     */
    private long seekOffset;
    private long fileDuration;
    CameraBean camera;//设备信息
    DevicePwdDao deviceDao;
    private Connection linkHandler;
    /**
     * Set in onPause. While set, link results are dropped, network events are ignored and a stream
     * that starts is paused at once.
     */
    private boolean paused;
    /**
     * Records that a link result was dropped while paused, so that lazyLoad asks for a link again
     * on return.
     */
    private boolean linkDropped;
    /**
     * True once seekToTime has set up a file; false after a player error or onDestroy. It gates
     * the resume in onResume.
     */
    private boolean playable;
    private TfCardInfo tfInfo;
    /**
     * Second of the day at which the current file starts; progress events add the played seconds
     * to it to place the ruler cursor.
     */
    private int baseTimeOffset;
    /**
     * Replaced by the stored password (or this default when the stored value is an empty string)
     * or by what the user types in the password dialog.
     */
    String devicePwd = "123456";//设备获取的密码(初始默认密码)
    private boolean firstLoad = true;//标记请求过一次密码，
    /**
     * Starts at 1; each non-empty page increments it and requests the next page, so paging stops
     * at the first empty result.
     */
    private int pageNumber = 1;//用户所请求的分页
    private int pageSize = 5;//每页请求条数
    private static String TAG = "TFRecordFragment";
    public boolean isResumed = false;
    /**
     * Stays true after the first ruler drag. While it is true, resumePlayback does not stop the
     * player early and leaves hasNetworkChange set, so onSuccess re-seeks.
     */
    private boolean isSeeking = false;//时间轴是否拖动过

    @Override
    protected void initData() {
    }

    /**
     * Dereferences camera, so the camera argument must already have been read in onCreate.
     */
    @Override
    protected void initViews() {
        timeRuleView = viewHolder.getView(R.id.tf_video_time_scroll);
        timeRuleView.setOnTimeChangedListener(this);
        videoPlayer = viewHolder.getView(R.id.tf_player);
        videoPlayer.setPlayType(VideoPlayer.PlayType.TF_VIDEO);
        videoPlayer.setVideoPlayerListener(this);
        videoPlayer.setLoadingText(getString(R.string.Generate_a_replay));
        videoPlayer.setCameraType(camera.getTypeId());
        videoPlayer.setMuteStatus(false);
        videoPlayer.setCamera(camera);
        // One ConnectParams object is reused for every file played; seekToTime overwrites its
        // fields each time.
        playerInfo = new ConnectParams();
        viewHolder.setOnClickListener(R.id.tf_video_calendar, this);
        viewHolder.setOnClickListener(R.id.iv_screen,this);
        calendarDialog = new CalendarDialog(getActivity());
        viewHolder.setText(R.id.tf_video_calendar, DateUtils.getToday());
        // Online status "1" shows the recording view; any other value shows the guide web page.
        if ("1".equals(camera.getOnline())) {
            setTFViewVisible(true);//设置空界面和录像界面
        } else {
            setTFViewVisible(false);
        }
    }

    // 播放出错
    @Override
    public void onVideoError(int videoError) {
        LogUtils.debug("videoError ："+videoError);
        playable = false;
        if(videoPlayer != null)
            videoPlayer.showErrorRetry(getString(R.string.play_tips_2), true);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        isResumed = true;
        if (getActivity() == null) {
            return;
        }
        // The default image covers the player until a file is set up again.
        if (!playable) {
            videoPlayer.showDefaultImage();// 发生错误就显示默认图
        }
        // A link is requested on a fresh show, or when coming back from onPause after a link
        // result was dropped. The paused flag is cleared after that check.
        if (!paused || linkDropped) {
            linkDropped = false;
            LinkController.getInstance().getLinkWithCallback(camera.getCameraId(), this);
        }
        paused = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tfrecord;
    }

    /**
     * Handles a failed link, but only when the failed address is this camera. Codes 12297 and
     * 12304 show the no-permission text; every other code shows the generic retry text. Clearing
     * hasNetworkChange makes a later successful link resume instead of re-seeking.
     */
    @Override
    public void onFailure(long errorCode, String address) {
        LogUtils.debug(errorCode+"打洞失败 ："+address);
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (!TextUtils.isEmpty(address)&& address.equals(camera.getCameraId())) {
            getActivity().runOnUiThread(() -> {
                NetWorkStateReceiver.hasNetworkChange=false;
                if (errorCode == 12297L || errorCode == 12304L) {
                    videoPlayer.showErrorRetry(getString(R.string.no_permission), true);
                }else{
                    videoPlayer.showErrorRetry(getString(R.string.play_tips_2), true);
                }
            });
        }
    }

    /**
     * Runs when a ruler drag ends. The time argument is not used: hasNetworkChange is set so that
     * resumePlayback takes the reconnect path, and onSuccess then seeks to the ruler's current
     * time. For example, a drag to 10:02:30 ends with seekToTime("10:02:30").
     */
    @Override
    public void onTimeChangedFinish(int time) {
        LogUtils.trace(TAG,"onTimeChangedFinsh");
        if (videoPlayer != null && videoPlayer.getIsPlaying()) {
            videoPlayer.stopPlayback();
        }
        viewHolder.setVisible(R.id.tf_video_time,false);
        isSeeking = true;
        NetWorkStateReceiver.hasNetworkChange=true;
        resumePlayback(false);
    }

    /**
     * Restarts paging at page 1, which clears the list and the ruler before the new query.
     */
    @Override
    public void onTypeSelected(int type) {
        queryMode = type;
        pageNumber = 1;
        viewHolder.setText(R.id.tf_video_calendar, year + "-" + month + "-" + day);
        requestRecordFiles(queryMode, pageNumber);
    }

    /** TF records are listed by day: the calendar's "all" entry stays hidden (setShowAll is never set). */
    @Override
    public void onAllSelected() {
    }

    /**
     * In full screen the 16:9 ratio is removed and the bottom is pinned to the parent
     * (ConstraintLayout's parent id 0), so the player fills the screen; -1 (unset) brings back the
     * ratio-sized player.
     */
    @Override
    public void onVideoFullscreenChanged(boolean show) {
        if (getActivity() == null) {
            return;
        }
        //全屏播放
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
        layoutParams.dimensionRatio = show ? null : "16:9";
        layoutParams.bottomToBottom = show ? 0 : -1;
        videoPlayer.setLayoutParams(layoutParams);
        ((RecordActivity) getActivity()).setNavBarVisible(!show);
        viewHolder.setVisible(R.id.iv_screen, !show);
    }

    /**
     * While the ruler is dragged, the time under the cursor is shown in a label;
     * onTimeChangedFinish hides it again.
     */
    @Override
    public void onTimeChanged(int seconds) {
        LogUtils.trace(TAG,"onTimeChanged");
        viewHolder.setVisible(R.id.tf_video_time,true);
        viewHolder.setText(R.id.tf_video_time, TimeRuleView.formatTime(seconds));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tf_video_calendar) {
            calendarDialog.show();
            // The marked days are set each time the dialog opens, so dates that arrived since the
            // last opening are included.
            calendarDialog.setDaysWithThings(dateList);
            calendarDialog.setListener(this);
        } else if (id == R.id.iv_screen) {//截屏
            videoPlayer.animateScreenshot(false);
        }
    }

    /**
     * The camera must be in the arguments under "intent_bean", because it is dereferenced without
     * a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            camera = (CameraBean) bundle.getSerializable("intent_bean");
            tfInfo = (TfCardInfo) bundle.getSerializable("tf");
        }
        if (!TextUtils.isEmpty(camera.getCameraImg()) && videoPlayer!=null) {
            videoPlayer.setBgImage(camera.getCameraImg());
        }
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
        day = DateUtils.getDay();
        // The background thread must exist before setUserVisibleHint and the card-info event post
        // tasks to it.
        BackgroundThread.ensureThread();
        // Registers the listener that gets all playback events; onDestroy and isToggled remove it.
        PlaybackEventSource.getInstance().addListener(messageListener);
        deviceDao = new DevicePwdDao(BaseContext.instance);

    }

    /**
     * Nulling videoPlayer makes the duration and progress events return early afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BackgroundThread.quitBackground();
        PlaybackEventSource.getInstance().removeListener(messageListener);
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            videoPlayer = null;
            playable = false;
        }
    }

    /**
     * Marks the page as paused before pausing the player, so link callbacks that arrive later are
     * dropped and asked for again on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        paused = true;
        if (videoPlayer != null)
            videoPlayer.pausePlayback();
        DialogHelper.getInstance().dismissDialog();
    }

    /**
     * Resumes only a player that has had a file set up. Unmuting uses the P2P protocol type, which
     * matches the filter in the progress event.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playable && videoPlayer != null) {
            paused = false;
            videoPlayer.resumePlayback();
            videoPlayer.setMuteWithType(videoPlayer.isMuted(), MediaControl.AgreementType.P2P);
        }
        // A link result dropped while paused is asked for again when the shown page resumes.
        if (linkDropped && getUserVisibleHint())
            lazyLoad();
    }

    @Override
    public void onVideoPlayerClick(View v) {
        int id = v.getId();
        if (id == R.id.VideoPlayer_Error_Retry) {
            retryPlay();
        }
    }

    /**
     * A stream can start after onPause; in that case it is paused right away so no sound plays in
     * the background.
     */
    @Override
    public void onPlayStarted(){
        viewHolder.setImageResource(R.id.iv_screen, R.drawable.video_icon_shot_h);
        if (paused && videoPlayer != null)
            videoPlayer.pausePlayback();
    }

    @Override
    public void onPlayCompleted() {
        videoPlayer.stopPlayback();
    }

    @Override
    public void onSwitchChanged(boolean isFullScreen) {

    }

    /**
     * 播放tf卡录像文件
     */
    private void playFileAt(int index) {
        NetWorkStateReceiver.hasNetworkChange = false;
        if (remoteFiles.isEmpty() || index >= remoteFiles.size()) {
            LogUtils.trace(TAG, "playIndex >= mRemoteFiles.size()");
            return;
        }
        videoPlayer.stopPlayback();
        // Start times are in seconds and getSecondOfDay takes milliseconds; a file starting at
        // 08:30:00 gives 30600.
        baseTimeOffset = DateUtils.getSecondOfDay(remoteFiles.get(index).getStartTime() * 1000);
        timeRuleView.setCurrentTime(baseTimeOffset);
        // Seeks to the file's own start time, so the scan in seekToTime finds this file with an
        // offset of 0.
        seekToTime(DateUtils.formatClockTime(remoteFiles.get(index).getStartTime()));
    }

    /**
     * 录像文件播放
     * time格式： 19:50:40
     */
    private void seekToTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return;
        }
        seekOffset = 0;
        long queryTime = DateUtils.parseDateTime(new StringBuffer().append(DateUtils.joinDate(year, month, day)).append(time).toString());
        boolean find = false;
        int id = 0;
        for (RecordFile file : remoteFiles) {
            playIndex = id;
            long start = file.getStartTime();
            long end = file.getEndTime();
            if (queryTime >= start && queryTime < end) {
                baseTimeOffset = DateUtils.getSecondOfDay(start * 1000);
                seekOffset = (queryTime - start) * 1000;
                find=true;
                break;
            }
            id++;
        }
        if (find) {
            // The player setup is posted to the UI thread, so these player calls run there
            // whatever thread calls seekToTime.
            getActivity().runOnUiThread(() -> {
                NetWorkStateReceiver.hasNetworkChange=false;
                if (remoteFiles.size() <= 0) {
                    return;
                }
                RecordFile file = remoteFiles.get(playIndex);
                playerInfo.setDeviceUUID(camera.getCameraId());
                playerInfo.setDevicePwd(devicePwd);
                playerInfo.setFileName(file.getFileName());
                if(linkHandler!=null){
                    // The link's timestamp is the handle given to the player; with no link yet,
                    // the reused playerInfo keeps its earlier value.
                    playerInfo.setLinkHandler(linkHandler.getTimestamp());
                }
                playerInfo.setDeviceType(camera.getDeviceType());
                videoPlayer.setDeviceAndShow(playerInfo, false);
                // The offset is given in milliseconds. The duration event later repeats the seek
                // once the file length is known.
                videoPlayer.seekToProgress((int) seekOffset);
                videoPlayer.setMuteWithType(videoPlayer.isMuted(), MediaControl.AgreementType.P2P);
                paused = false;
                playable = true;
            });
        } else {
            ToastUtils.show(getString(R.string.no_playblack));
        }
    }

    /**
     * Stops the player and starts a new link for this camera; the result comes back to onSuccess
     * or onFailure.
     */
    private void retryPlay() {
        videoPlayer.onPlayerStop();
        LinkController.getInstance().startLinkWithCallback(camera.getCameraId(), this);
    }

    /**
     * Gets every playback event and dispatches on its code. It returns early once the activity is
     * gone or finishing.
     */
    private EventDispatcher.EventListener messageListener = data -> {

        if (getActivity() == null || getActivity().isFinishing())
            return;
        LogUtils.trace(TAG, "getMessageCode   " + data.getCode());
        switch (data.getCode()) {
            // Asks for the password again, with the dialog in its error state.
            case 12306:
                showPasswordDialog(true);
                break;
            // Card info: schedules a refresh task, then checks the first entry. A status other
            // than "0" shows the recording view and requests both the dates with files and page 1
            // of the day's files; "0" shows the guide page.
            case 770:
                LogUtils.event(TAG,"TF_INFO: EventTypeCode.TF_INFO");
                BackgroundThread.postTask(new TFRecordRefreshTask(this));
                List<TfCardInfo> info = (List<TfCardInfo>) data.getData();
                if (getActivity() != null && info != null && !info.isEmpty()) {
                    tfInfo = info.get(0);
                    ((RecordActivity) getActivity()).setTfInfo(info.get(0));
                    if (tfInfo != null && !"0".equals(tfInfo.getTfStatus())) {
                        setTFViewVisible(true);//显示录像界面
                        pageNumber=1;
                        requestHaveFileList();
                        requestRecordFiles(queryMode, pageNumber);
                    } else {
                        setTFViewVisible(false);//显示空界面
                    }
                }
                break;
            // Dates with files arrive as strings and are reformatted to yyyy-MM-dd so they match
            // the calendar's marks.
            case 12309:
                List<String> files = (List<String>) data.getData();
                LogUtils.trace(TAG,"times size " + files.size());
                for (String time : files) {
                    String date = DateUtils.reformat(time, "yyyy-MM-dd");
                    dateList.add(date);//可用的日期列表
                }
                break;
            // One page of files. A non-empty page is appended, turned into ruler segments, and the
            // next page is requested. An empty page ends paging: on page 1 with the page visible
            // it shows "no files"; otherwise, if any files were collected, the first one is
            // played.
            case 12308:
                List<RecordFile> recordFiles = (List<RecordFile>) data.getData();
                if (recordFiles != null && recordFiles.size() != 0) {
                    remoteFiles.addAll(recordFiles);
                    List<TimeRuleView.TimePart> list = new ArrayList<>();
                    LogUtils.trace(TAG, "回调返回条数" + recordFiles.size());
                    LogUtils.trace(TAG, "总条数" + remoteFiles.size());
                    // Segments are clipped at 23:59:59 of the selected day, so a file running past
                    // midnight ends at second 86399 on the ruler.
                    long endTime = DateUtils.parseDateTime(new StringBuffer().append(DateUtils.joinDate(year, month, day)).append("23:59:59").toString());
                    for (RecordFile file : recordFiles) {
                        TimeRuleView.TimePart part = new TimeRuleView.TimePart();
                        part.start = DateUtils.getSecondOfDay(file.getStartTime() * 1000);
                        if (file.getEndTime() >= endTime) {
                            part.end = DateUtils.getSecondOfDay(endTime * 1000);
                        } else {
                            part.end = DateUtils.getSecondOfDay(file.getEndTime() * 1000);
                        }
                        LogUtils.trace(TAG, "FileName: " + file.getFileName());
                        LogUtils.trace(TAG, "StartTime=" + TimeRuleView.formatTime(part.start) + ";EndTime=" + TimeRuleView.formatTime(part.end));
                        LogUtils.trace(TAG, "时间戳： StartTime=" + part.start + ";EndTime=" + part.end);
                        list.add(part);
                    }
                    timeRuleView.setTimePartList(list);
                    pageNumber++;
                    requestRecordFiles(queryMode, pageNumber);
                } else {
                    DialogHelper.getInstance().dismissDialog();
                    if (this.isVisibleToUser && pageNumber == 1) {
                        ToastUtils.show(getString(R.string.tf_no_file));
                    }else if(remoteFiles.size() > 0){
                        videoPlayer.stopPlayback();
                        seekToTime(DateUtils.formatClockTime(remoteFiles.get(0).getStartTime()));
                        baseTimeOffset = DateUtils.getSecondOfDay(remoteFiles.get(0).getStartTime() * 1000);
                        timeRuleView.setCurrentTime(baseTimeOffset);
                    }
                }
                break;
            // The file query failed: the loading dialog closes, the ruler is emptied and, if the
            // page is visible, a failure toast is shown.
            case 12289:
                DialogHelper.getInstance().dismissDialog();
                timeRuleView.clearTimeParts();
                if (this.isVisibleToUser) {
                    ToastUtils.show(getString(R.string.tf_file_fail));
                }
                break;
            // A file finished, so the next file in remoteFiles plays from its start.
            case 12293:
                LogUtils.debug("文件播放结束");
                playFileAt(++playIndex);
                break;
            // File length in milliseconds. It becomes the progress bar maximum, and the pending
            // seekOffset is applied only if it lies inside the file: an offset of 150000 in a
            // 300000 file seeks, one of 400000 does not.
            case 12290:
                if(videoPlayer == null)
                    return;
                LogUtils.trace(TAG,"播放文件时长："+(Long)data.getData()+"---时间戳偏移量progress："+seekOffset);
                //设置进度条
                fileDuration = (Long) data.getData();
                videoPlayer.setTfProgress(0);
                videoPlayer.setTfProgressMax((int) fileDuration);
                if(seekOffset < fileDuration)
                    videoPlayer.seekTo((int) seekOffset);
                break;
            // Playback progress. Events for other protocol types are ignored. The play time in
            // milliseconds becomes seconds; for example, 150000 gives 150, and the ruler moves to
            // 36000 + 150 = 36150 (10:02:30).
            case 330:
                if(videoPlayer == null)
                    return;
                PlaybackInfo playbackInfo = (PlaybackInfo) data.getData();
                if (MediaControl.AgreementType.P2P != playbackInfo.getAgreementType()) {
                    return;
                }
                LogUtils.trace(TAG,"progress: "+seekOffset+"---fileTime="+fileDuration);
                long fileReplayTime = playbackInfo.getPlayTime() / 1000;
                LogUtils.trace(TAG,"play time: "+DateUtils.formatSeconds((int) fileReplayTime));
                // While the user drags the seek bar, its position and time text are left alone, so
                // the drag is not overwritten.
                if (videoPlayer != null && !videoPlayer.getIsSeekBar()) {//拖动时间轴不走这里
                    videoPlayer.setTfProgress((int) fileReplayTime * 1000);//设置进度条
                    videoPlayer.setTfTimeText(R.id.VideoPlayer_TFCtrlBar_PlayTime, DateUtils.formatSeconds((int) fileReplayTime));
                }
                LogUtils.trace(TAG,"play time: "+DateUtils.formatSeconds((int) (baseTimeOffset + fileReplayTime)));
                timeRuleView.updatePlayTime((int) (baseTimeOffset + fileReplayTime));
                break;
        }
    };

    /**
     * Network events are ignored while paused. When the network comes back, the link is rebuilt
     * after a 3 s delay. When the network is lost, onPause runs, which also sets paused, so later
     * network events wait until the page resumes.
     */
    @Override
    public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);
        if(paused){
            return;
        }
        if ("NetWorkStateSucc".equals(entity.getTaskId())) {
            resumePlayback(true);//按原来的播放，只是重新创建p2p
        } else if ("NetWorkStateFail".equals(entity.getTaskId())) {
            onPause();
        }
    }
    /**
     * 处理uiThread操作
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://该设备密码（修改后密码）,获取tf信息
                    Map<String, Object> pwdMap = (Map<String, Object>) msg.obj;
                    // A map marking the password as changed asks the user for it; otherwise the
                    // stored password is used, and TF info is requested with it.
                    if (pwdMap != null && "1".equals(MapUtils.getString(pwdMap, "isChangePwd"))) {
                        showPasswordDialog(false);
                    } else {
                        devicePwd = "".equals(MapUtils.getString(pwdMap, "devicePwd")) ?
                                "123456" : MapUtils.getString(pwdMap, "devicePwd");
                        LogUtils.verbose("设备密码：：：******");
                        requestTFInfo();
                    }
                    break;
            }
        }
    };
    /**
     * 请求设备密码
     */
    public void showPasswordDialog(boolean isError) {
        new AddDeviceDialog(getActivity(), 2, isError, (dialog, pwd) -> {
            if (!TextUtils.isEmpty(pwd)) {
                devicePwd = pwd;
                requestTFInfo();
            }
        });
    }

    /**
     * 获取P2P打洞句柄
     */

    @Override
    public void onSuccess(Connection connection) {
        // Link results are dropped while paused; lazyLoad (also run from onResume) asks for a
        // new link on return.
        if (paused) {
            linkDropped = true;
            return;
        }
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // Only a link for this camera is used. Its connection is kept for seekToTime. If
        // hasNetworkChange is set (a drag or a reconnect), the file is re-seeked at the ruler's
        // current time; otherwise the player just resumes. With no player, TF info is requested
        // instead. The flag is cleared afterwards either way.
        if (connection.getAddress().equals(camera.getCameraId())) {
            linkHandler=connection;
            if (videoPlayer != null) {
                if (NetWorkStateReceiver.hasNetworkChange) {
                    seekToTime(TimeRuleView.formatTime(timeRuleView.getCurrentTime()));
                } else if (getActivity() != null) {
                    videoPlayer.resumePlayback();
                    getActivity().runOnUiThread(() -> videoPlayer.setMuteWithType(videoPlayer.isMuted(), MediaControl.AgreementType.P2P));
                }
            } else {
                //重新请求TFInfo
                requestTFInfo();
            }
            NetWorkStateReceiver.hasNetworkChange = false;
        }
    }

    /**
     * Passing false shows the guide page and adds a new CustomWebView to its container on each
     * call; passing true shows the recording view.
     */
    public void setTFViewVisible(boolean isCanViewFile) {
        if (!isCanViewFile) {
            viewHolder.setVisible(R.id.cameraTFWV, true);
            viewHolder.setVisible(R.id.tfRecord, false);
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            CustomWebView webView = new CustomWebView(getActivity().getApplicationContext());
            webView.setLayoutParams(lParams);
            ((RelativeLayout) viewHolder.getView(R.id.cameraTFWV)).addView(webView);
            webView.attach((RecordActivity) getActivity(), null);
            webView.loadUrl(ApiClient.getInstance().tfGuideUrl);
        } else {
            viewHolder.setVisible(R.id.cameraTFWV, false);
            viewHolder.setVisible(R.id.tfRecord, true);
        }
    }

    /**
     * A new day drops the old files and starts paging again from page 1.
     */
    @Override
    public void onDateSelected(String year, String month, String day) {
        this.year = year;
        this.month = month;
        this.day = day;
        remoteFiles.clear();
        pageNumber = 1;
        viewHolder.setText(R.id.tf_video_calendar, this.year + "-" + this.month + "-" + this.day);
        requestRecordFiles(queryMode, pageNumber);
    }

    /**
     * 初始化p2p请求TF卡信息
     */
    private void requestTFInfo() {
        MediaControl.getInstance().p2pGetTFInfo(camera.getCameraId(), devicePwd);
    }

    /**
     * 恢复回放
     * delay 为true时延迟3秒再获取连接
     */
    public void resumePlayback(boolean delay) {
        if (videoPlayer == null) {
            return;
        }
        if (remoteFiles.isEmpty() || playIndex >= remoteFiles.size()) {
            return;
        }
        if (NetWorkStateReceiver.hasNetworkChange) {
            if (videoPlayer != null && !isSeeking) {
                videoPlayer.onPlayerStop();
                videoPlayer.showDefaultImage();
            }
            if(!NetWorkStateReceiver.isHandling && !NetWorkStateReceiver.isDisconnected){
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    if(!isSeeking){
                        NetWorkStateReceiver.hasNetworkChange=false;//拖动时间轴时此值不置为false
                    }
                    videoPlayer.stopPlayback();
                    if(delay){
                        new Handler().postDelayed(() -> LinkController.getInstance().getLinkWithCallback(camera.getCameraId(), this),3000);
                    }else{
                        LinkController.getInstance().getLinkWithCallback(camera.getCameraId(), this);
                    }
                }
            }
        }else{
            onResume();
        }
    }

    /**
     * 请求文件列表
     */
    private void requestRecordFiles(int mode, int pageNumber) {
        if (pageNumber == 1) {
            DialogHelper.getInstance().showCancelableLoading(getActivity(), true);
            videoPlayer.stopPlayback();
            remoteFiles.clear();
            timeRuleView.clearTimeParts();
            timeRuleView.setCurrentTime(0);
        }
        long startTime = DateUtils.parseDateTime(new StringBuffer().append(DateUtils.joinDate(year, month, day)).append("00:00:00").toString());
        long endTime = 3 == mode ? DateUtils.getDayEndTime(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)) : DateUtils.parseDateTime(new StringBuffer().append(DateUtils.joinDate(year, month, day)).append(24).append(":00:00").toString());
        LogUtils.trace(TAG,"start time: " + startTime + "  end time: " + endTime);
        MediaControl.getInstance().p2pGetTFRemoteFile(camera.getCameraId(), 0, pageIndex, startTime, endTime, devicePwd, pageNumber, pageSize);
    }
    /**
     * 请求有文件的日期
     */
    private void requestHaveFileList() {
        // 请求提前一月
        long startTime = DateUtils.parseDateTime(new StringBuffer().append(DateUtils.joinDate(year, String.valueOf(Integer.parseInt(month) - 1), day)).append("00:00:00").toString());
        long endTime = DateUtils.parseDateTime(new StringBuffer().append(DateUtils.joinDate(year, month, day)).append(24).append(":00:00").toString());
        MediaControl.getInstance().p2pGetHaveFileList(camera.getCameraId(), 0, startTime, endTime, devicePwd);
    }

    /**
     * In full screen, toggles play and returns true. Otherwise it stops the background thread and
     * removes the event listener, then returns whether a child fragment is visible.
     */
    @Override
    public boolean isToggled() {
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.togglePlay();
            return true;
        } else {
            BackgroundThread.quitBackground();
            PlaybackEventSource.getInstance().removeListener(messageListener);
            return FragmentVisibility.hasVisibleChildFragment(this);
        }
    }

    /********************************P2P监听事件**********************************/
    @Override
    public void onResultCode(int code) {

    }

    @Override
    public void onCommandResponse(int cmd, String responseBody) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlayerIdle() {

    }

    @Override
    public void onCommandValue(int cmd, int value) {

    }

    @Override
    public void onPlaybackInfo(PlaybackInfo info) {

    }

    @Override
    public void onValueReceived(String name, String value) {

    }

    /**
     * The first time the page becomes visible for an online camera, the stored password is read on
     * the background thread and posted to messageHandler as what = 1, which then requests TF info.
     * firstLoad keeps this from running again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser
                && "1".equals(camera.getOnline()) && firstLoad) {
            firstLoad = false;
            /*
            获取tf信息前需要获取设备密码
             */
            BackgroundThread.postTask(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> pwdMap = deviceDao.queryDevice(camera.getCameraId());
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = pwdMap;
                            messageHandler.sendMessage(msg);
                        }
            });
        }
    }

    /**
     * Checked by the file-list handlers, so the "no files" and failure toasts appear only while
     * the page is visible.
     */
    boolean isVisibleToUser = false;
}
