/*
 * A RelativeLayout that inflates the live-push layout, keeps a camera preview running through a
 * VideoPushView and hosts a ChatRoomLayout beside it. startLive stores the room and push URL,
 * joins the chat room with this view as its listener, then starts pushing. Starting a push posts
 * two self-reposting runnables on the shared handler: one shows elapsed time every second, the
 * other samples the app's sent bytes every two seconds to pick a network icon. Stream events from
 * the VideoPushView either hide the loading overlay or cancel both timers and report a network
 * error to the outside VideoPushListener. The host screen must forward onResume, onPause and
 * onDestroy, and onDestroy clears every pending handler task.
 */
package commonbase.widget.avlib.push;

import android.content.Context;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Process;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.EventMessage;
import com.galsania.avlib.widget.VideoPushView;
import com.lanmenex.commonbase.R;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.DateUtils;

import commonbase.bean.ChatRoomInfo;
import commonbase.listener.ChatRoomListener;
import commonbase.widget.ChatRoomLayout;
import commonbase.widget.avlib.listener.VideoPushListener;

/**
 * 视频推流View
 */
public class VideoPushDriver extends RelativeLayout implements View.OnClickListener, com.galsania.avlib.listener.VideoPushListener, ChatRoomListener {
    private VideoPushView videoPushView;
    private CheckBox flashCheckBox;
    private CheckBox cameraSwitchCheckBox;
    private String pushUrl;
    private String roomId;
    private ChatRoomLayout chatRoomLayout;
    private TextView watchCountView;
    private VideoPushListener videoPushListener;
    /**
     * Holder over the inflated layout, used for view lookups, text and visibility by id, and also
     * used by the static tasks below.
     */
    ItemViewHolder viewHelper;
    /**
     * Set in startPushing and read by LiveTimeTask to derive liveTime in milliseconds.
     */
    long startTime;//直播开始时间
    /**
     * Baseline for NetSpeedTask, so each sample measures bytes sent since the previous one.
     */
    long lastTxBytes;//某一时刻的总流量
    long netSpeed;//网速
    long liveTime;
    /**
     * Running total that only onMemberJoined increases, returned by getWatchPeoplae.
     */
    private int watchPeople;
    private TextView joinRoomTextView;

    public VideoPushDriver(Context context) {
        super(context);
        initView(context);
    }

    public VideoPushDriver(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoPushDriver(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Field initializers run after super() and before the constructor body, so this handler and
     * the runnable fields below already exist when initView runs.
     */
    Handler handler = new Handler();

    private void initView(Context context) {
        viewHelper = ItemViewHolder.create(context, R.layout.layout_video_push, this);
        videoPushView = (VideoPushView) viewHelper.getView(R.id.VideoPushDriver_VideoPushView);
        videoPushView.setOnVideoPushViewListener(this);
        flashCheckBox = (CheckBox) viewHelper.getView(R.id.VideoPush_Flash);
        cameraSwitchCheckBox = (CheckBox) viewHelper.getView(R.id.VideoPush_CameraSwitch);
        chatRoomLayout = (ChatRoomLayout) viewHelper.getView(R.id.VideoPush_ChatRoom);
        watchCountView = (TextView) viewHelper.getView(R.id.VideoPush_Watch);
        watchCountView.setText(Html.fromHtml("<font color=\"#ffffff\">观看人数: 0</font>"));
        joinRoomTextView = (TextView) viewHelper.getView(R.id.joinRoomTv);
        //控件监听
        viewHelper.setOnClickListener(R.id.VideoPush_Flash, this);
        viewHelper.setOnClickListener(R.id.VideoPush_CameraSwitch, this);
        viewHelper.setOnClickListener(R.id.VideoPush_Share, this);
        viewHelper.setOnClickListener(R.id.VideoPush_Comment, this);
        viewHelper.setOnClickListener(R.id.VideoPush_PassWord, this);
        // The preview starts as soon as the view is built, before any push URL is known.
        startPreview();
    }

    public void startPreview() {
        videoPushView.startPreview();
    }

    public void setControlVisible(boolean visible) {
        viewHelper.setVisible(R.id.VideoPush_Control, visible);
    }


    //======================开始/停止推流相关===============================

    /**
     * 开始直播推流
     *
     * @param userId  当前登录用户id
     * @param roomId  直播房间id
     * @param pushUrl 推流url
     */
    public void startLive(ChatRoomInfo chatRoomInfo, String userId, String roomId, String pushUrl) {
        MediaControl.getInstance().changeUserId(userId);
        this.pushUrl = pushUrl;
        this.roomId = roomId;
        // Passing this as the ChatRoomListener routes member and command callbacks to the methods
        // below, and the push starts straight after without waiting for the join.
        chatRoomLayout.joinRoom(chatRoomInfo, this);
        startPushing();
    }

    /**
     * Cancels both timers and stops the push for the stored URL, and keeps pushUrl and roomId as
     * they are.
     */
    public void restartPush() {
        stopTimers();
        videoPushView.stopPush(pushUrl);
    }

    private void stopTimers() {
        handler.removeCallbacks(timeRunnable);
        handler.removeCallbacks(netRunnable);
    }

    private void startPushing() {
        hideLoading();
        videoPushView.startPush(roomId, pushUrl);
        //开始计时
        startTime = System.currentTimeMillis();
        // The first tick comes one second after the push is requested.
        handler.postDelayed(timeRunnable, 1000);
        //开始计算网速
        lastTxBytes = TrafficStats.getUidTxBytes(Process.myUid());
        handler.postDelayed(netRunnable, 2000);
    }

    private void hideLoading() {
        // Checking visibility first skips a redundant update when the overlay is already hidden.
        if (viewHelper.getView(R.id.VideoPushDriver_Loading).getVisibility() == VISIBLE)
            viewHelper.setVisible(R.id.VideoPushDriver_Loading, false);
    }

    public void showLoading() {
        if (viewHelper.getView(R.id.VideoPushDriver_Loading).getVisibility() != VISIBLE)
            viewHelper.setVisible(R.id.VideoPushDriver_Loading, true);
    }

    /**
     * Called only for event code 4113, which is passed on as a network error after the timers
     * stop.
     */
    private void onPushStopped() {
        hideLoading();
        stopTimers();
        if (videoPushListener != null)
            videoPushListener.onNetworkError();
    }

    public void setVideoPushDriverListener(VideoPushListener listener) {
        videoPushListener = listener;
    }

    /**时间
     *
     */
    private Runnable timeRunnable = new LiveTimeTask(this);
    /**
     * 网速
     */
    private Runnable netRunnable = new NetSpeedTask(this);

    //======================推流相关生命周期===============================

    public void onResume() {
        setKeepScreenOn(true);
        chatRoomLayout.resume();
    }

    public void onPause() {
        setKeepScreenOn(false);
        chatRoomLayout.unregisterListener();
    }

    public void onDestroy() {
        // A null token removes every pending callback, including the join-notice hide task.
        handler.removeCallbacksAndMessages(null);
        // pushUrl stays null if startLive never ran, so no stop is sent then.
        if (pushUrl != null)
            videoPushView.stopPush(pushUrl);
        chatRoomLayout.leaveRoom();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.VideoPush_Flash) {
            // By the time onClick runs, the click has already toggled the box, so isChecked is the
            // new state.
            videoPushView.setFlashLight(flashCheckBox.isChecked());
        } else if (id == R.id.VideoPush_CameraSwitch) {
            // Switching cameras always turns the flash off first, and the flash box stays disabled
            // while the switch box is checked.
            if (flashCheckBox.isChecked()) {
                flashCheckBox.setChecked(false);
                videoPushView.setFlashLight(false);
            }
            flashCheckBox.setEnabled(!cameraSwitchCheckBox.isChecked());
            videoPushView.switchCamera();
        } else if (id == R.id.VideoPush_Comment) {
            //评论
        } else if (id == R.id.VideoPush_Share) {
            if (videoPushListener != null)
                videoPushListener.onShare();
        } else if (id == R.id.VideoPush_PassWord) {
            if (videoPushListener != null) {
                videoPushListener.onPasswordSetting();
            }
        }
    }

    @Override
    public void onPushStarted() {
        hideLoading();
    }

    @Override
    public void onMessage(EventMessage evt) {
        // event 4113 ends the push
        if (evt.getCode() == 4113)
            onPushStopped();
    }

    @Override
    public boolean shouldJoinRoom() {
        return videoPushListener != null && videoPushListener.isLogin();
    }

    @Override
    public void onLoadingClick() {
        if (videoPushListener != null)
            videoPushListener.toLogin();
    }

    @Override
    public void onError(int eventCode, String msg) {

    }

    @Override
    public void onMessage(EMMessage emMessage) {

    }

    @Override
    public void onMemberJoined(String userName, String msg) {
        // Math.random() lies in [0,1), so each join adds a whole number from 1 to 10; for example
        // 0.37 gives 4.7, which is cast to 4.
        int watchCount = (int) (Math.random() * 10 + 1);
        watchPeople += watchCount;
        watchCountView.setText(Html.fromHtml("<font color=\"#ffffff\">观看人数:" + watchPeople + "</font>"));
    }

    @Override
    public void onCmdMessage(EMMessage emMessage) {
        if (emMessage != null) {
            // The cast assumes every command message carries an EMCmdMessageBody.
            String action = ((EMCmdMessageBody) emMessage.getBody()).action();
            if (!TextUtils.isEmpty(action) && action.equals("JOIN")) {
                // A missing USERNAME attribute gives an empty name, so the first span below covers
                // zero characters.
                String username = emMessage.getStringAttribute("USERNAME", "");
                String text = username + "进入直播间";
                SpannableString spannable = new SpannableString(text);
                ForegroundColorSpan cs = new ForegroundColorSpan(Color.parseColor("#e7b473"));
                // For username "Ann" the text is 8 characters long, so [0,3) gets the gold colour
                // and [3,8) the grey one.
                spannable.setSpan(cs, 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan cs1 = new ForegroundColorSpan(Color.parseColor("#dbd9d9"));
                spannable.setSpan(cs1, username.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                joinRoomTextView.setText(spannable, TextView.BufferType.SPANNABLE);
                viewHelper.setVisible(R.id.joinRoomTv, true);
                // Removing the old hide task first means each new join restarts the full 4-second
                // display time.
                handler.removeCallbacks(hideJoinRunnable);
                handler.postDelayed(hideJoinRunnable, 4000);
            }
        }
    }

    private Runnable hideJoinRunnable = new HideJoinNoticeTask(this);



    @Override
    public void onMemberExited(String roomId, String userNumb, String memberName) {

    }

    @Override
    public void onRoomDestroyed(String s, String s1) {

    }

    @Override
    public void onRemovedFromRoom(String s, String s1, String s2) {

    }

    @Override
    public void onPushEnded() {

    }

    public long getLiveTime() {
        return liveTime;
    }

    public int getWatchPeoplae() {
        return watchPeople;
    }

    public void setPassWordShow(boolean show) {
        viewHelper.setVisible(R.id.VideoPush_PassWord, show);
    }

    private static class LiveTimeTask implements Runnable {
        final VideoPushDriver driver;

        LiveTimeTask(VideoPushDriver videoPushDriver) {
            this.driver = videoPushDriver;
        }

        public void run() {
            this.driver.liveTime = System.currentTimeMillis() - this.driver.startTime;
            // Milliseconds are turned into whole seconds before formatting; for example 65432 ms
            // becomes 65.
            this.driver.viewHelper.setText(R.id.VideoPush_StartTime, DateUtils.formatSeconds((int) (this.driver.liveTime / 1000)));
            this.driver.handler.postDelayed(this, 1000L);
        }
    }

    private static class NetSpeedTask implements Runnable {
        final VideoPushDriver driver;

        NetSpeedTask(VideoPushDriver videoPushDriver) {
            this.driver = videoPushDriver;
        }

        public void run() {
            long nowTxBytes = TrafficStats.getUidTxBytes(Process.myUid());
            // Bytes sent over the 2-second window are halved and divided by 1024 to give KB/s; for
            // example 204800 bytes gives 100, which picks the good icon.
            this.driver.netSpeed = (nowTxBytes - this.driver.lastTxBytes) / 2L / 1024L;
            if (this.driver.netSpeed >= 80L) {
                this.driver.viewHelper.setImageResource(R.id.VideoPush_NetType, R.drawable.equipment_icon_network_good);
            } else if (this.driver.netSpeed < 80L && this.driver.netSpeed > 50L) {
                this.driver.viewHelper.setImageResource(R.id.VideoPush_NetType, R.drawable.equipment_icon_network_caton);
            } else {
                this.driver.viewHelper.setImageResource(R.id.VideoPush_NetType, R.drawable.equipment_icon_network_poor);
            }

            this.driver.lastTxBytes = nowTxBytes;
            // Reposts itself, so it keeps running until stopTimers or onDestroy removes it.
            this.driver.handler.postDelayed(this, 2000L);
        }
    }

    private static class HideJoinNoticeTask implements Runnable {
        final VideoPushDriver driver;

        HideJoinNoticeTask(VideoPushDriver videoPushDriver) {
            this.driver = videoPushDriver;
        }

        public void run() {
            this.driver.viewHelper.setVisible(R.id.joinRoomTv, false);
        }
    }
}
