/*
 * Shows one alert message and plays its recorded clip in an embedded player, with an option to
 * delete it. initView reads the caller's marker to decide between a cloud alarm and a regular
 * alert, and sizes the player. initData fills the text from the "intent_string" map and starts
 * playback after a short delay. Deleting goes through a confirmation dialog and a server call,
 * then returns result code 8. For regular alerts, onMessage counts player events and stops
 * playback once a limit is reached.
 */
package device.ui.activity;

import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.galsania.avlib.model.EventMessage;

import com.welnetra.common.widget.media.bean.AlarmDeviceItem;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import device.R;
import device.ui.fragment.DeviceCloudAlarmFragment;

import java.util.HashMap;
import commonbase.widget.NavBarType;

public class AlertDetailActivity extends BaseActivity implements VideoPlayerListener {
    /** 控件集 */
    private CommonNavBar navBar;
    private VideoPlayer videoPlayer;

    /**
     * 参数集
     */
    private String alertId;
    private int playerHeight;
    private Handler handler = new Handler();
    private boolean cloudAlarm = false;
    public static final String className = AlertDetailActivity.class.getName();
    /**
     * The number of player event messages after which a regular alert's playback is stopped; cloud
     * alarms ignore it.
     */
    private int playbackLimit = 4;
    private int playbackCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_detail;
    }

    @Override
    protected void initView() {
        /* 标题栏 */
        navBar = viewHolder.getView(R.id.mActionBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setRightText(getString(R.string.Common_Btn_Delete));
        navBar.setLeftRightTextColor(R.color.color_07);

        String stringExtra = getIntent().getStringExtra(className);
        // An alert is a cloud alarm only when the caller passes DeviceCloudAlarmFragment.FRAGMENT_NAME
        // under this class's name. Cloud alarms hide delete, use another title and skip the
        // playback limit.
        cloudAlarm = DeviceCloudAlarmFragment.FRAGMENT_NAME.equals(stringExtra);
        navBar.getViewHolder().setVisible(R.id.NavBar_RightText, cloudAlarm == false);
        navBar.setTitle(getString(cloudAlarm ? R.string.DeviceAlertMsgDetail_text_cloudAlarm : R.string.DeviceAlertMsgDetail_text_title));

        navBar.setOnNavBarClick((action) -> {
            if (action == NavBarPosition.RIGHT_TEXT) {
                confirmDelete();
            } else if (action == NavBarPosition.LEFT_FIRST) {
                videoPlayer.stopPlayback();
                finish();
            }

        });
        /*播放器*/
        videoPlayer = viewHolder.getView(R.id.mVideoPlayer);
        videoPlayer.setVideoPlayerListener(this);
        // Keeps the player at 16:9 across the full screen width. Integer math truncates, so a
        // width of 1080 gives 1080 * 9 / 16 = 607.
        playerHeight = ScreenUtils.getScreenWidth(this) * 9 / 16;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight);
        videoPlayer.setLayoutParams(layoutParams);
    }

    /**
     * 确认删除
     */
    private void confirmDelete() {
        new android.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.AlertDetailActivity_text_01))
                .setPositiveButton(getString(R.string.Common_Btn_Delete), (dialog, which) -> {
                    deleteAlert();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .create().show();
    }

    /**
     * 删除警告
     */
    private void deleteAlert() {
        showLoading();
        // The alertId stored by initData identifies the message. On any result other than SUCCESS
        // the loading dialog closes and the screen stays open.
        ApiClient.getInstance().deleteAlertMsg("delAlertMsg", alertId, entity -> {
            ApiClient.getInstance().parseResult(entity, result -> {
                dismissLoading();
                if (result == ResultCode.SUCCESS) {
                    videoPlayer.stopPlayback();
                    // Result code 8 is returned to the caller only after a successful delete.
                    setResult(8);
                    finish();
                }
            });
        });
    }

    @Override
    protected void initData() {
        HashMap map = (HashMap) getIntent().getSerializableExtra("intent_string");
        alertId = MapUtils.getString(map, "id");
        LogUtils.debug("id:" + alertId);
        String url = MapUtils.getString(map, "video_url");
        String imgUrl = MapUtils.getString(map, "video_image");
        String macId = MapUtils.getString(map, "device_id");
        viewHolder.setText(R.id.mTitle, MapUtils.getString(map, "msg"));
        String create_time = MapUtils.getString(map, "create_time");
        // Shows only the last 8 characters of create_time, for example a trailing 12:30:45. The
        // value must be at least 8 characters long, or substring throws.
        viewHolder.setText(R.id.mTimestamp, create_time.substring(create_time.length() - 8));
        viewHolder.setText(R.id.from, getString(R.string.AlertDetailActivity_text_02) + MapUtils.getString(map, "device_name"));

        // The alert's clip plays with the item's "playback" type (its default), and the alert's
        // image shows as the player's cover until it plays. The alert id is kept for delete.
        AlarmDeviceItem info = new AlarmDeviceItem();
        info.setUrl(url);
        videoPlayer.setBgImage(imgUrl);
        // Playback starts 200 ms later rather than immediately, after the cover image has been
        // set.
        handler.postDelayed(() -> videoPlayer.playStream(info, false), 200);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press counts; held-key repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // In full screen, back only returns to portrait and keeps the activity open; otherwise
            // playback stops before the activity finishes.
            if (videoPlayer.isFullScreen()) {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                videoPlayer.stopPlayback();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * VideoPlayer 播放器回调
     */
    public void onPlayInfo(Object source, Object info) {
    }

    public void onControlVisible(boolean isShow) {
    }

    @Override
    public void onVideoPlayerClick(View v) {
    }

    public void onError(int errorCode) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onPlayError(int errorCode) {
    }

    public void onDeviceStatus(String msisdn, boolean onLine) {
    }

    public void onPlaying() {
    }

    public void onPaused() {
    }

    public void onTokenReceived(String userToken) {
    }

    @Override
    public void onPrepared() {
    }

    /**
     * For regular alerts each event message increments the counter. With a limit of 4, the fourth
     * message stops playback and resets the count to 0, so the next four messages are counted
     * afresh.
     */
    public void onMessage(EventMessage messageInfo) {
        if (!cloudAlarm) {
            playbackCount++;
            if (playbackCount >= playbackLimit) {
                playbackCount = 0;
                videoPlayer.stopPlayback();
            }
        }
    }
}
