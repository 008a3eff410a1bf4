/*
 * Drives a device's cloud video tab. When there are no recorded days the tab shows a purchase
 * page; otherwise it shows a video player paired with a time scale for the selected day. Once the
 * time scale is first laid out, loadVideoInfo asks the server for that day's recorded spans and
 * play URL and gives them to the scale. onPlay builds a stream URL that runs from the given
 * position to the next midnight and starts the player. Scrolling or zooming the scale stops
 * playback. A date picked in DateActivity reloads the spans, and a trial response reveals the
 * video view. Recording and screenshots are allowed only while the player is playing.
 */
package device.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.widget.media.bean.AlarmDeviceItem;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.galsania.avlib.widget.VideoDefinition;

import device.R;
import device.manager.DeviceManager2;
import device.ui.activity.DateActivity;
import device.ui.activity.DeviceCloudStorage;
import device.ui.widget.Calendar.CalendarDay;
import device.ui.widget.TimeScale.TimeScaleCallback;
import device.ui.widget.TimeScale.TimeScaleView;
import device.ui.widget.TimeScale.TimeSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：设备详情界面 - 云视频列表界面
 * 功能描述：云回放状态下的控制、时间刻度条、日历选择等
 */
public class DeviceCloudVideoFragment extends BaseFragment implements View.OnClickListener, VideoPlayerListener, TimeScaleCallback {
    private CheckBox recordCheckBox;
    private DeviceCloudStorage storageActivity;
    /**
     * One item is reused for every play request; only its URL is replaced before each playStream
     * call.
     */
    private AlarmDeviceItem playbackSource;
    private VideoPlayer videoPlayer;
    private TimeScaleView timeScaleView;
    private View videoView, noVideoView;
    /**
     * Tells the DateActivity result apart from other results.
     */
    private int requestCode = 1000;
    private long selectedDate=System.currentTimeMillis();
    /**
     * Starts as the host activity's record days and is refilled by a trial response. Whether it is
     * empty decides which view initView shows.
     */
    private List<CalendarDay> videoDateList;
    /**
     * Guards the layout listener so that the first span query runs once, after the time scale has
     * a size.
     */
    private boolean scaleInitialized=false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_cloudvideo;
    }

    @Override
    protected void initView() {
        storageActivity = (DeviceCloudStorage) getActivity();
        videoDateList = storageActivity.getRecordDays();
        // A null or empty day list shows the purchase page.
        switchView(videoDateList != null && !videoDateList.isEmpty());
    }

    @Override
    protected void initData() {
        playbackSource = new AlarmDeviceItem();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == this.requestCode) {
            //获取到日期选择界面到时间，重新加载数据
            setSelectedDate(data.getLongExtra("intent_string", System.currentTimeMillis()));
            loadVideoInfo();
        }
    }

    @Override
    public void onNetEntity(NetEntity entity) {
        super.onNetEntity(entity);
        if (entity != null) {
            String taskId = entity.getTaskId();
            // A response with this task id carries recorded days under "data". They are parsed
            // into calendar days that replace the earlier contents, and then the video view is
            // shown.
            if ("device.ui.fragment.cloudVideoTrial".equals(taskId)) {
                ArrayList<HashMap<String, Object>> listMap = MapUtils.getList(entity.getResultMap(), "data");
                if (videoDateList == null) {
                    videoDateList = new ArrayList<>();
                } else {
                    videoDateList.clear();
                }
                videoDateList.addAll(DeviceManager2.getInstance().parseCalendarDays(listMap));
                switchView(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.DeviceCloudVideo_Videotape) {
            //CheckBox - record
            toggleRecording();

        } else if (i == R.id.DeviceCloudVideo_ScreenShots) {
            //screen shots
            takeScreenshot();

        } else if (i == R.id.DeviceCloudVideo_Date) {
            //date picker
            openDatePicker();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while the fragment is not visible to the user, so a hidden tab does not resume
        // playback. onPause pauses either way.
        if (!getUserVisibleHint()) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pausePlayback();
        }
    }

    /**
     * Stops the stream once the player view has been set up. videoPlayer stays null while only the
     * purchase page has been shown.
     */
    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
    /**
     * 根据是否有云录像来显示不同界面
     */
    private void switchView(boolean isBuy) {
        if (!isBuy) {
            if (noVideoView != null) {
                noVideoView.setVisibility(View.VISIBLE);
            } else {
                ViewStub viewStub = viewHolder.getView(R.id.DeviceCloudVideo_BR);
                noVideoView=viewStub.inflate();
            }
            if (videoView != null) {
                videoView.setVisibility(View.GONE);
            }
            // Unlike the inflate above, the purchase page is loaded again every time this branch
            // runs.
            showNotBuyPage();
        } else {
            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);
            } else {
                ViewStub viewStub = viewHolder.getView(R.id.DeviceCloudVideo_CloudVideo);
                videoView=viewStub.inflate();
            }
            if (noVideoView != null) {
                noVideoView.setVisibility(View.GONE);
            }
            // Runs on every switch to the video view, not only the first, so views are looked up
            // and listeners registered again each time.
            setupViews();
        }
    }

    private void showNotBuyPage(){
        CustomWebView wv = viewHolder.getView(R.id.Device_CloudStorageWV);
        wv.attach(null, null);
        wv.loadUrl(ApiClient.getInstance().cloudServiceUrl + "?ctype=2&mac_id=" + storageActivity.getMacId());

    }

    private void setupViews() {
        videoPlayer = viewHolder.getView(R.id.DeviceCloudVideo_VideoPlayer);
        recordCheckBox = viewHolder.getView(R.id.DeviceCloudVideo_Videotape);
        timeScaleView = viewHolder.getView(R.id.DeviceCloudVideo_TimeScale);
        viewHolder.setOnClickListener(R.id.DeviceCloudVideo_Videotape,this);
        viewHolder.setOnClickListener(R.id.DeviceCloudVideo_ScreenShots,this);
        viewHolder.setOnClickListener(R.id.DeviceCloudVideo_Date,this);
        // Gives the player a 16:9 box at full screen width. For example, a screen 1080 pixels wide
        // gives 1080 * 9 / 16 = 607 after integer division.
        int h = ScreenUtils.getScreenWidth(getActivity()) * 9 / 16;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        videoPlayer.setLayoutParams(lp);
        videoPlayer.setIsShowPlayPause(false);
        videoPlayer.setVideoPlayerListener(this);
        // The listener stays registered and fires on every layout pass; the flag lets only the
        // first pass start loading.
        timeScaleView.getViewTreeObserver().addOnGlobalLayoutListener(()->{
            if(!scaleInitialized){
                loadVideoInfo();
                scaleInitialized=!scaleInitialized;
            }
        });
        timeScaleView.getScale().setCallBack(this);
    }

    private void toggleRecording() {
        // Recording needs a live stream, so the check box is unchecked again when nothing is
        // playing.
        if (!videoPlayer.getIsPlaying()) {
            ToastUtils.show(getString(R.string.VideoPlayer_VideoNotStart));
            recordCheckBox.setChecked(false);
            return;
        }
        // The check box state after the click decides whether recording starts or stops.
        // onRecordFinished unchecks it when recording ends.
        if (recordCheckBox.isChecked()) videoPlayer.startRecording(); else videoPlayer.stopStartedRecording();
    }

    private void takeScreenshot() {
        if (!videoPlayer.getIsPlaying()) {
            ToastUtils.show(getString(R.string.DeviceDetailActivity_toast_02));
            return;
        }
        // 屏幕截图
        videoPlayer.captureSnapshot(null, String.valueOf(System.currentTimeMillis()), true);
    }

    private void openDatePicker() {
        Intent intent = new Intent(getActivity(), DateActivity.class);
        intent.putExtra("intent_string", selectedDate);
        intent.putExtra("TIME_DATA", storageActivity.getRecordDays());
        // Sends the current selection and the record days. The chosen date comes back in
        // onActivityResult under the same intent_string key.
        startActivityForResult(intent,requestCode);
    }
    //重新加载时间刻度视图
    private void loadVideoInfo() {
        // The loading indicator stays up through a fixed 2000 ms delay and then the request.
        // hideLoading runs after success and failure alike.
        timeScaleView.showLoading();
        new Handler().postDelayed(() -> {
            // 获取选中日期当天的录像时间段
            ApiClient.getInstance().queryHistory("CLOUDVIDEOGETINFO", storageActivity.getMacId(), (long) dayStartSeconds(selectedDate),
                    entity->ApiClient.getInstance().handleResult(entity,r->{
                        // The day is sent as its local midnight in epoch seconds.
                        if (r.equals(ResultCode.SUCCESS)) {
                            // 获取到录像时间段
                            List<TimeSpan> spans = MapUtils.getBeanList(entity.getResultMap(), "times", TimeSpan.class);
                            // The play URL is stored on the scale even when no spans come back.
                            timeScaleView.getScale().setPlayUrl(MapUtils.getString(entity.getResultMap(), "play_url"));
                            if (spans != null && !spans.isEmpty()) {
                                timeScaleView.getScale().setCurrentTimeSpan(selectedDate);
                                timeScaleView.getScale().setVideoRect(spans);
                                // With spans, the scale scrolls to the first span's start. With
                                // none, it gets an empty list and scrolls to "0".
                                timeScaleView.getScale().scrollToTime(spans.get(0).getStartTime());
                            } else {
                                timeScaleView.getScale().setCurrentTimeSpan(selectedDate);
                                timeScaleView.getScale().setVideoRect(new ArrayList<>());
                                timeScaleView.getScale().scrollToTime("0");
                            }
                        } else {
                            ToastUtils.show(r.getMessage());
                        }
                        timeScaleView.hideLoading();
                    }));
        }, 2000);
    }
    /**
     * 获取当日开始时刻（00:00）秒数
     * @param dateMillis 毫秒数
     * @return int
     */
    public static int dayStartSeconds(long dateMillis) {
        // Uses the default time zone, so the result is local midnight. The division drops the
        // milliseconds to give whole seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(dateMillis));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }
    /**
     * 获取当日结束时刻（00:00）秒数
     * @param dateMillis 毫秒数
     * @return int
     */
    public static int dayEndSeconds(long dateMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(dateMillis));
        // A lenient Calendar rolls hour 24 over to 00:00 of the next day, so the result is the
        // next local midnight. On a day without a clock change, that is dayStartSeconds plus
        // 86400.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    private void setSelectedDate(long date){
        selectedDate=date;
        // The label shows the Today string when the date formats to the same yyyy-MM-dd as the
        // current time; otherwise it shows the formatted date.
        viewHolder.setText(R.id.DeviceCloudVideo_Date, DateUtils.format(selectedDate, "yyyy-MM-dd").equals(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")) ? (CharSequence) getString(R.string.DeviceCloudStorage_text_Today) : (CharSequence) DateUtils.format(selectedDate, "yyyy-MM-dd"));
    }
    public void onRecordFinished(String s, boolean success) {
        // Unchecks the record box whatever the outcome, then shows the message it was given.
        recordCheckBox.setChecked(false);
        ToastUtils.show(s);
    }

    public void onMediaInfo(Object mediaInfo) {
        // New media info makes the time scale redraw.
        timeScaleView.getScale().refresh();
    }

    @Override
    public void onPlay(String mUrl, long playPosition) {
        LogUtils.logDebug(mUrl + "?start=" + playPosition + "&end=" + dayEndSeconds(selectedDate));
        // The stream runs from the given position to the end of the selected day. For example,
        // position P on a day whose next midnight is E gives url?start=P&end=E.
        playbackSource.setUrl(mUrl + "?start=" + playPosition + "&end=" + dayEndSeconds(selectedDate));
        videoPlayer.playStream(playbackSource, false);
    }

    @Override
    public void onScrollStart() {
        // Dragging the scale stops the current stream; a new stream starts only through onPlay.
        if(videoPlayer.getIsPlaying()){
            videoPlayer.stopPlayback();
        }
    }

    @Override
    public void onScaleStart() {
        // Zooming the scale stops playback the same way that scrolling does.
        if(videoPlayer.getIsPlaying()) {
            videoPlayer.stopPlayback();
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    public void onVideoPrepared(VideoDefinition source, Object info) {

    }

    public void onBuffering(int progress) {

    }

    public void onPlayStart() {

    }

    public void onPlayPause() {

    }

    public void onPlayStop() {

    }

    @Override
    public void onPlayComplete() {

    }

    public void onError(String errorMsg) {

    }

    public void onSmoothChanged(boolean isSmooth) {

    }

    @Override
    public void onVideoPlayerClick(View v) {

    }
}
