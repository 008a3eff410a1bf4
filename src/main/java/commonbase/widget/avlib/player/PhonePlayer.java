/*
 * Wraps the base video player with two control layers, live and replay, each inflated from a view
 * stub on first use and swapped by play type. playWithListener is the entry point: it stores the
 * video info and listener, builds a control layer when the play type changes, binds the info's
 * texts and images, applies the caller's full-screen flag and then starts the stream. In live mode
 * it enters a chat room through chatRoomLayout and reacts to its commands (anchor close, viewer
 * join, mute on and off) and to member events. Replay progress arrives through onVideoInfo and
 * seeks go out through the seek bar callbacks, with skipUpdate dropping one progress report after
 * each seek. Clicks on both layers route through one onClick to the control listener.
 */
package commonbase.widget.avlib.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.basemedia.MediaControl.PlayType;
import com.lanmenex.commonbase.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.avlib.player.BaseVideoPlayer;
import com.welnetra.common.widget.media.bean.AlarmDeviceItem;

import commonbase.bean.ChatRoomInfo;
import commonbase.bean.VideoInfo;
import commonbase.listener.ChatRoomListener;
import commonbase.widget.ChatRoomLayout;
import commonbase.widget.avlib.listener.PlayerControlListener;

/**
 * Acts as its own click, seek bar and chat room listener, so the views and the chat room layout it
 * wires up all call back into this one object.
 */
public class PhonePlayer extends BaseVideoPlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ChatRoomListener {

    /**
     * liveHolder wraps the root layout inflated in initViews; pbHolder wraps the replay controls
     * inflated from pbCtrlStub and stays null until the first replay playWithListener.
     */
    private ItemViewHolder pbHolder, liveHolder;
    /**
     * Wraps the live controls inflated from liveCtrlStub and stays null until the first live
     * playWithListener; package-private so HideJoinRunnable can reach it.
     */
    ItemViewHolder replayHolder;
    private ViewStub liveCtrlStub, pbCtrlStub;
    /**
     * The video view's own params object: the margin changes below mutate it and then set it back
     * on the view.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private VideoInfo videoInfo;
    private PlayerControlListener playerListener;

    private Animation showAnim;
    private Animation hideAnim;
    private AppCompatSeekBar progressBar;
    private CheckBox pauseBox;
    /**
     * Set after a user seek; the next replay progress report is dropped and clears it, so the bar
     * is not moved by the first report after the seek.
     */
    private boolean skipUpdate;
    /**
     * Full-screen flag as set by the caller through setFullScreen, separate from the base class's
     * isFullScreen(); while true, replay progress is not shown.
     */
    private boolean callerFullScreen = false;
    /**
     * Null until the first playWithListener; compared with each new VideoInfo's type to decide
     * whether the control layer must be rebuilt.
     */
    private PlayType playType = null;
    public ChatRoomLayout chatRoomLayout;
    /**
     * Shown live viewer count: seeded from the VideoInfo in bindVideoInfo and raised on each
     * member join.
     */
    private int viewerCount = 0;
    /**
     * Last seek bar value, used when the user lets go of the thumb and reset to 0 on a restart.
     */
    private int seekProgress = 0;

    private Handler handler = new Handler();
    /**
     * One shared instance so removeCallbacks can cancel a pending hide before a new one is posted.
     */
    private Runnable hideJoinRunnable = new HideJoinRunnable(this);

    /**
     * Set and cleared by STOP_TALKING and OPEN_TALKING commands from the chat room; while set in
     * live mode the comment button only shows a toast.
     */
    private boolean allMuted = false;//全体禁言
    private TextView joinRoomText;
    private CheckBox noTalkBox;

    public PhonePlayer(Context context) {
        super(context);
        initViews();
    }

    public PhonePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PhonePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Needs activity and videoView from the base constructor. The stubs are only kept here;
     * initControlLayout inflates them on demand, so neither control layer exists yet.
     */
    private void initViews() {
        liveHolder = ItemViewHolder.create(activity, R.layout.layout_phoneplayer, this);
        controlView = liveHolder.getView(R.id.PhonePlayer_Loading);
        liveCtrlStub = (ViewStub) liveHolder.getView(R.id.PhonePlayer_LiveCtrl);
        pbCtrlStub = (ViewStub) liveHolder.getView(R.id.PhonePlayer_PBCtrl);

        liveHolder.setOnClickListener(R.id.PhonePlayer_clearReturn, this);
        liveHolder.setOnClickListener(R.id.PhonePlayer_Close, this);

        layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        showAnim = AnimationUtils.loadAnimation(activity, R.anim.show_push_dm_visibile);
        hideAnim = AnimationUtils.loadAnimation(activity, R.anim.show_push_dm_hide);
    }

    /** The device's stream broke off (heartbeat lost). */
    @Override
    public void onVideoEvent(com.galsania.avlib.model.Payload payload) {
        // Only this payload code reaches the listener, and only when one is set; every other code
        // is ignored.
        if (payload.getCode() == 8201 && playerListener != null) {
            playerListener.onLoadFailed();
        }
    }

    /** Only a logged-in viewer joins the live's chat room. */
    @Override
    public boolean shouldJoinRoom() {
        return AccountManager.getInstance().isLoggedIn();
    }

    @Override
    public void onLoadingClick() {
        AccountManager.getInstance().checkLogin(activity);
    }

    @Override
    public void onError(int type, String msg) {

    }

    @Override
    public void onMessage(EMMessage message) {

    }

    @Override
    public void onRoomDestroyed(String room, String roomName) {
    }

    @Override
    public void onRemovedFromRoom(String room, String roomName, String participant) {
    }

    @Override
    public void onCmdMessage(EMMessage emMessage) {
        // Each branch below relies on videoInfo, which playWithListener sets.
        if (emMessage != null) {
            String action = ((EMCmdMessageBody) emMessage.getBody()).action();
            // CLOSE stops playback and reports the anchor's exit, except on the anchor's own
            // device, where the current chat user equals the anchor ticket.
            if (!TextUtils.isEmpty(action) && action.equals("CLOSE")
                    && !EMClient.getInstance().getCurrentUser().equals(videoInfo.getAnchorTicket())) {
                stopPlayback();
                if (playerListener != null) {
                    playerListener.onAnchorExit();
                }
            }

            // JOIN from anyone but this viewer shows "<name>进入直播间" with the name in gold and the
            // rest in grey. For the name "Ann" the content has 8 chars: span one covers 0 to 3,
            // span two 3 to 8; an empty name gives a zero-length first span.
            if (!TextUtils.isEmpty(action) && action.equals("JOIN")
                    && !emMessage.getFrom().equals(videoInfo.getUserTicket())) {
                String userName = emMessage.getStringAttribute("USERNAME", "");
                String content = userName + "进入直播间";
                SpannableString spannableString = new SpannableString(content);

                ForegroundColorSpan what = new ForegroundColorSpan(Color.parseColor("#e7b473"));
                spannableString.setSpan(what, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan after = new ForegroundColorSpan(Color.parseColor("#dbd9d9"));
                spannableString.setSpan(after, userName.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                joinRoomText.setText(spannableString, TextView.BufferType.SPANNABLE);
                replayHolder.setVisible(R.id.joinRoomTv, true);
                // Cancel first so a burst of joins restarts the 4 second timer and only the newest
                // notice decides when the text hides.
                handler.removeCallbacks(hideJoinRunnable);
                handler.postDelayed(hideJoinRunnable, 4000);
            }
            // Mute commands from others set allMuted and swap the comment icon to the no-chat
            // image for STOP_TALKING, or back to the normal selector for OPEN_TALKING.
            if (!TextUtils.isEmpty(action) && (action.equals("STOP_TALKING")||action.equals("OPEN_TALKING"))
                    && !emMessage.getFrom().equals(videoInfo.getUserTicket())){
                allMuted = action.equals("STOP_TALKING");
                replayHolder.setImageResource(R.id.VideoPlayer2_Comment_live,  action.equals("STOP_TALKING")?R.drawable.equipment_icon_phone_live_chat_no:R.drawable.selector_push_message);
            }

        }
    }

    @Override
    public void onMemberJoined(String roomId, String participant) {
        // Adds a random 1 to 10 rather than 1: Math.random() gives [0,1), times 10 plus 1 is
        // [1,11), and the int cast truncates, so 0.57 gives 6.
        viewerCount += (int) (Math.random() * 10 + 1);
        replayHolder.setText(R.id.VideoPlayer2_WhatchNumber_live, viewerCount + "人");
    }

    @Override
    public void onMemberExited(String roomId, String roomName, String ticket) {
        String emTicket = EMClient.getInstance().getCurrentUser();
        // Stops only when an anchor ticket is known, this user is not the anchor, the leaving
        // member is the anchor and the platform is PHONE; other exits change nothing.
        if (videoInfo.getAnchorTicket() != null && !emTicket.equals(videoInfo.getAnchorTicket())
                && ticket.equals(videoInfo.getAnchorTicket())
                && videoInfo.getPlatformType().equals("PHONE")) {
            stopPlayback();
            if (playerListener != null) {
                playerListener.onAnchorExit();
            }
        }
    }

    @Override
    protected void onImageUploaded(String filename, String url) {

    }

    @Override
    protected void onVideoInfo(PlaybackInfo videoData) {
        // Only replay progress is shown, and not while the caller holds full screen. Reaching the
        // duration stops playback.
        if (!callerFullScreen && playType == PlayType.REPLAY_TYPE) {
            if (videoData.getPlayTime() >= videoData.getDuration()) {
                stopPlayback();
            } else if (!skipUpdate) {
                // Times are divided by 1000 before formatting, so a play time of 83000 is shown as
                // 83 seconds.
                pbHolder.setText(R.id.VideoPlayer2_AlreadyPlayTime, DateUtils.formatSeconds((int) (videoData.getPlayTime() / 1000)));
                pbHolder.setText(R.id.VideoPlayer2_VideoTime, "/" + DateUtils.formatSeconds((int) (videoData.getDuration() / 1000)));
                // The bar takes the player's position value, not the play time, and
                // onStopTrackingTouch seeks with that same scale.
                progressBar.setProgress(videoData.getPosition());
            } else {
                skipUpdate = false;
            }
        }
    }

    @Override
    protected void onPlayStopped(int status) {
        if (playerListener != null) {
            playerListener.onPlayStopped();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Records every change, including setProgress calls from onVideoInfo and togglePlay; only
        // the value at release is used.
        seekProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the value where the thumb was released, then marks the next progress report to
        // be skipped.
        seekTo(seekProgress);
        skipUpdate = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener, the player closes its activity itself unless it is already finishing.
        if (id == R.id.PhonePlayer_Close) {
            if (playerListener != null) {
                playerListener.onPlayerAction(PlayerAction.FINISH);
            } else if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } else if (id == R.id.VideoPlayer2_Pause) {
            // The CheckBox has toggled before this click callback runs, so togglePlay reads the
            // new state.
            togglePlay();
        } else if (id == R.id.VideoPlayer2_Comment) {
            if (playerListener != null) {
                playerListener.onPlayerAction(PlayerAction.COMMENT);
            }
        } else if (id == R.id.VideoPlayer2_Comment_live) {
            // Mute only blocks comments in live mode; the replay comment button has its own id and
            // is never blocked.
            if (playType ==PlayType.LIVE_TYPE && allMuted){
                ToastUtils.show("主播已经开启全员禁言");
            } else if (playerListener != null) {
                playerListener.onPlayerAction(PlayerAction.COMMENT_LIVE);
            }
        } else if (id == R.id.VideoPlayer2_Share || id == R.id.VideoPlayer2_Share_live) {
            if (playerListener != null) {
                playerListener.onPlayerAction(PlayerAction.SHARE);
            }

        } else if (id == R.id.VideoPlayer2_Goods || id == R.id.VideoPlayer2_Goods_live) {
            if (playerListener != null) {
                playerListener.onPlayerAction(PlayerAction.GOODS);
            }
        } else if (id == R.id.VideoPlayer2_FullScream || id == R.id.VideoPlayer2_FullScream_live) {
            // Flips the base class's full-screen state; the overrides below update icons and
            // margins.
            if (isFullScreen()) exitFullScreen(); else enterFullScreen();
        } else if (id == R.id.VideoPlayer2_UserHead || id == R.id.VideoPlayer2_UserHead_live) {
            if (playerListener != null) {
                playerListener.onPlayerAction(PlayerAction.SHOPHOME);
            }
        } else if (id == R.id.VideoPlayer2_AddAttention || id == R.id.VideoPlayer2_AddAttention_live) {
            if (playerListener != null) {
                playerListener.onPlayerAction(PlayerAction.FOLLOW);
            }
        } else if (id == R.id.VideoPlayer2_qp_live) {
            // Clear screen: hides the whole live layer with an animation and shows the return
            // button; PhonePlayer_clearReturn reverses both.
            replayHolder.getItemView().startAnimation(hideAnim);
            replayHolder.getItemView().setVisibility(View.GONE);
            liveHolder.setVisible(R.id.PhonePlayer_clearReturn, true);
        } else if (id == R.id.PhonePlayer_clearReturn) {
            replayHolder.getItemView().startAnimation(showAnim);
            replayHolder.getItemView().setVisibility(View.VISIBLE);
            liveHolder.setVisible(R.id.PhonePlayer_clearReturn, false);
        } else if (id == R.id.VideoPush_PassWord) {
            if (playerListener != null) {
                playerListener.onPasswordRequired();
            }
        } else if (id == R.id.VideoPlayer2_NoTalking) {
            toggleNoTalking();
        }
    }

    @Override
    protected void enterFullScreen() {
        // The surface flag is set true before the base switch, in both directions; setFullScreen
        // sets it false.
        videoView.setSetSurface(true);
        super.enterFullScreen();
        // Only the layer matching playType has its icon and title changed; with playType null
        // neither runs.
        if (playType == PlayType.LIVE_TYPE) {
            replayHolder.setImageResource(R.id.VideoPlayer2_FullScream_live, R.drawable.narrow_btn_n);
            replayHolder.setVisible(R.id.VideoPlayer2_VideoTitle_live, false);
        }
        if (playType == PlayType.REPLAY_TYPE) {
            pbHolder.setImageResource(R.id.VideoPlayer2_FullScream, R.drawable.narrow_btn_n);
            pbHolder.setVisible(R.id.VideoPlayer2_VideoTitle, false);
        }
        // For platforms other than PHONE the -80/+80 dp offset used in normal view is removed
        // while in full screen.
        if (!"PHONE".equals(videoInfo.getPlatformType())) {
            layoutParams.setMargins(0, 0, 0, 0);
            videoView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void exitFullScreen() {
        videoView.setSetSurface(true);
        super.exitFullScreen();
        if (playType == PlayType.LIVE_TYPE) {
            replayHolder.setImageResource(R.id.VideoPlayer2_FullScream_live, R.drawable.fullscreen_btn_n);
            replayHolder.setVisible(R.id.VideoPlayer2_VideoTitle_live, true);
        }
        if (playType == PlayType.REPLAY_TYPE) {
            pbHolder.setImageResource(R.id.VideoPlayer2_FullScream, R.drawable.fullscreen_btn_n);
            pbHolder.setVisible(R.id.VideoPlayer2_VideoTitle, true);
        }
        if (!"PHONE".equals(videoInfo.getPlatformType())) {
            // Restores the offset of -80 dp top and 80 dp bottom; at a density of 2 this is -160
            // px and 160 px.
            layoutParams.setMargins(0, ScreenUtils.dpToPx(activity, (float) -80), 0, ScreenUtils.dpToPx(activity,(float) 80));
            videoView.setLayoutParams(layoutParams);
        }else {
            // PHONE streams get no offset.
            layoutParams.setMargins(0, 0, 0, 0);
            videoView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onPlayEnd() {
        // Base end handling runs first, then this class's stop resets the replay bar and labels.
        super.onPlayEnd();
        stopPlayback();
    }

    @Override
    public void onPlayReady() {
        // Hides the placeholder once the first frame is ready; later calls find it hidden and do
        // nothing.
        View defaultView = liveHolder.getView(R.id.PhonePlayer_DefaultImage);
        if (defaultView.getVisibility() == View.VISIBLE) {
            liveHolder.setVisible(R.id.PhonePlayer_DefaultImage, false);
        }
    }

    /**
     * A ViewStub can only be inflated once, so each layer is inflated on its first use and later
     * just shown again, while the other layer is hidden. Click listeners are rebound on every
     * call, replacing the earlier ones.
     */
    private void initControlLayout(PlayType playType) {
        if (playType == PlayType.LIVE_TYPE) {
            if (replayHolder == null) {
                replayHolder = ItemViewHolder.wrap(activity, liveCtrlStub.inflate());
            } else {
                replayHolder.getItemView().setVisibility(View.VISIBLE);
            }
            if (pbHolder != null && pbHolder.getItemView() != null) {
                pbHolder.getItemView().setVisibility(View.GONE);
            }

            // Reassigned on each live build; bindVideoInfo enters the room through it.
            chatRoomLayout = (ChatRoomLayout) replayHolder.getView(R.id.VideoPlayer2_ChatRoom);

            replayHolder.setOnClickListener(R.id.VideoPlayer2_Goods_live, this);
            replayHolder.setOnClickListener(R.id.VideoPlayer2_FullScream_live, this);
            replayHolder.setOnClickListener(R.id.VideoPlayer2_Share_live, this);
            replayHolder.setOnClickListener(R.id.VideoPlayer2_Comment_live, this);
            replayHolder.setOnClickListener(R.id.VideoPlayer2_qp_live, this);
            replayHolder.setOnClickListener(R.id.VideoPlayer2_UserHead_live, this);
            replayHolder.setOnClickListener(R.id.VideoPush_PassWord, this);
            replayHolder.setOnClickListener(R.id.VideoPlayer2_AddAttention_live, this);

            // Mute checkbox for the anchor; toggleNoTalking reads its state.
            noTalkBox = (CheckBox) replayHolder.getView(R.id.VideoPlayer2_NoTalking);
            replayHolder.setOnClickListener(R.id.VideoPlayer2_NoTalking, this);
            joinRoomText = (TextView) replayHolder.getView(R.id.joinRoomTv);
        } else {

            if (pbHolder == null) {
                pbHolder = ItemViewHolder.wrap(activity, pbCtrlStub.inflate());
            } else {
                pbHolder.getItemView().setVisibility(View.VISIBLE);
            }
            if (replayHolder != null && replayHolder.getItemView() != null) {
                replayHolder.getItemView().setVisibility(View.GONE);
            }

            // pauseBox and progressBar are only set in replay mode; stopPlayback and togglePlay
            // use them.
            pauseBox = (CheckBox) pbHolder.getView(R.id.VideoPlayer2_Pause);
            progressBar = (AppCompatSeekBar) pbHolder.getView(R.id.VideoPlayer2_ControlSeekBar);
            progressBar.setOnSeekBarChangeListener(this);

            pauseBox.setOnClickListener(this);
            pbHolder.setOnClickListener(R.id.VideoPlayer2_FullScream, this);
            pbHolder.setOnClickListener(R.id.VideoPlayer2_Share, this);
            pbHolder.setOnClickListener(R.id.VideoPlayer2_Comment, this);
            pbHolder.setOnClickListener(R.id.VideoPlayer2_Goods, this);
            pbHolder.setOnClickListener(R.id.VideoPlayer2_UserHead, this);
            pbHolder.setOnClickListener(R.id.VideoPlayer2_AddAttention, this);

        }
    }

    /**
     * Requires the holder of the current playType, so playWithListener calls initControlLayout
     * first.
     */
    private void bindVideoInfo(VideoInfo info) {
        if (playType == PlayType.LIVE_TYPE) {
            //显示店铺名称还是主播名字
            replayHolder.setText(R.id.VideoPlayer2_VideoName_live,"1".equals(info.getHavaGoods())?info.getShopName():info.getAnchorName());
            replayHolder.setText(R.id.VideoPlayer2_VideoTitle_live, info.getTitle());
            String viewNumber = info.getViewNumber();
            // Only all-digit strings are parsed: "125" gives 125 while "1.2w" or an empty value
            // give 0, though the label still shows the raw text.
            viewerCount = (!TextUtils.isEmpty(viewNumber) && viewNumber.matches("^[0-9]*$")) ? Integer.parseInt(viewNumber) : 0;
            replayHolder.setText(R.id.VideoPlayer2_WhatchNumber_live, info.getViewNumber() + "人");

            ChatRoomInfo chatRoomInfo = new ChatRoomInfo(info.getChatRoomId(), info.getAnchorTicket(),
                    info.getUserTicket(), info.getUserName());
            // Passes this player as ChatRoomListener, so room commands and member events arrive at
            // the methods above.
            chatRoomLayout.enterRoom(chatRoomInfo, info.getCameraId(), info.getMacId(), this);

            // Stops here when the activity is finishing, leaving the image and the viewer and
            // anchor buttons untouched.
            if (activity.isFinishing()){
                return;
            }
            ImageLoader.loadImageWithFallback(replayHolder.getView(R.id.VideoPlayer2_UserHead_live), "1".equals(info.getHavaGoods())?info.getShopLogo():info.getHeadUrl(), R.drawable.common_pic_people, R.drawable.common_pic_people);
            //不是主播就可以关注
            if (!info.getUserId().equals(info.getAnchorId())) {
                replayHolder.setVisible(R.id.VideoPlayer2_AddAttention_live, "0".equals(info.getIsFollow()));
                replayHolder.setVisible(R.id.VideoPlayer2_NoTalking, false);
                replayHolder.setImageResource(R.id.VideoPlayer2_Comment_live, "0".equals(info.getChat_flag())?R.drawable.equipment_icon_phone_live_chat_no: R.drawable.selector_push_message);
            } else {
                replayHolder.setVisible(R.id.VideoPlayer2_AddAttention_live, false);
                replayHolder.setVisible(R.id.VideoPlayer2_NoTalking, true);
                replayHolder.setEnabled(R.id.VideoPlayer2_NoTalking, "0".equals(info.getChat_flag()));
            }
            // Full-screen button hidden for PHONE platforms.
            replayHolder.setVisible(R.id.VideoPlayer2_FullScream_live, !"PHONE".equals(info.getPlatformType()));
        } else {
            //显示店铺名称还是主播名字
            pbHolder.setText(R.id.VideoPlayer2_VideoName,"1".equals(info.getHavaGoods())?info.getShopName():info.getAnchorName());
            pbHolder.setText(R.id.VideoPlayer2_WhatchNumber, info.getViewNumber() + "人");

            pbHolder.setText(R.id.VideoPlayer2_VideoTitle, info.getTitle());
            ImageLoader.loadImageWithFallback(pbHolder.getView(R.id.VideoPlayer2_UserHead), "1".equals(info.getHavaGoods())?info.getShopLogo():info.getHeadUrl(), R.drawable.common_pic_people, R.drawable.common_pic_people);
            // Type "playback" gets one badge, every other type the other.
            pbHolder.setImageResource(R.id.videoType, "playback".equals(info.getType()) ? R.drawable.back_mark_big : R.drawable.video_mark_big);
            if (!info.getUserId().equals(info.getAnchorId())) {
                liveHolder.setVisible(R.id.VideoPlayer2_AddAttention, "0".equals(info.getIsFollow()));
            } else {
                pbHolder.setVisible(R.id.VideoPlayer2_AddAttention, false);
            }
            pbHolder.setVisible(R.id.VideoPlayer2_FullScream, !"PHONE".equals(info.getPlatformType()));
        }
    }

    /**
     * If nothing plays, restarts from 0 through startPlayback, which rebinds all info; otherwise
     * the box's new state decides: unchecked pauses, checked resumes, matching the checked state
     * playWithListener sets for replay.
     */
    private void togglePlay() {
        if (!videoView.isPlaying()) {
            seekProgress = 0;
            progressBar.setProgress(seekProgress);
            startPlayback(videoInfo);
        } else if (!pauseBox.isChecked()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    public void showScreenshot() {
        if (chatRoomLayout != null)
            chatRoomLayout.resume();
    }

    /**
     * 挂起聊天室，停止播放
     */
    public void resumeChatRoom() {
        // Unregisters the room listener but stays in the room, unlike destroyChatRoom; live stops
        // outright while replay only pauses.
        if (chatRoomLayout != null) {
            chatRoomLayout.unregisterListener();
        }
        if (playType == PlayType.LIVE_TYPE) {
            stopPlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * 释放聊天室资源，停止播放
     */
    public void destroyChatRoom() {
        // Leaves the room, then stops in every mode.
        if (chatRoomLayout != null) {
            chatRoomLayout.leaveRoom();
        }
        stopPlayback();
    }

    /**
     * Returns silently on a finishing activity or null info. The order matters: videoInfo and
     * listener are stored before setFullScreen reads them, the layer is built before bindVideoInfo
     * uses it, and playType is updated only after the comparison.
     */
    public void playWithListener(VideoInfo info, boolean fullScream, PlayerControlListener listener) {

        if (activity.isFinishing()){
            return;
        }
        if (info == null){
            return;
        }
        videoInfo = info;
        playerListener = listener;
        // First call (null) builds a layer; live then live again reuses it; live then replay
        // builds or reshows the replay layer and hides the live one.
        if (playType == null || playType != info.getPlayType()) {
            this.initControlLayout(info.getPlayType());
        }
        playType = info.getPlayType();
        this.bindVideoInfo(info);

        this.setFullScreen(fullScream);

        if (playType == PlayType.REPLAY_TYPE) {
            // Checked marks replay as playing for togglePlay.
            pauseBox.setChecked(true);
        }


        AlarmDeviceItem params = new AlarmDeviceItem();
        params.setPlayType(playType);
        params.setUrl(info.getUrl());
        // The camera id must be a decimal integer string, or parseInt throws.
        params.setVideoID(Integer.parseInt(info.getCameraId()));
        playStream(params, false);
    }

    public void startPlayback(VideoInfo info) {
        // Replays the same info through playWithListener, keeping the stored full-screen flag and
        // listener.
        playWithListener(info, callerFullScreen, playerListener);
    }

    public void stopPlayback() {
        // Resets the replay bar and time labels; the base player's stop (recording ended, view
        // stopped) runs in every mode. Its release() calls back here, so it is not called.
        if (playType == PlayType.REPLAY_TYPE) {
            // Unchecked marks the replay as stopped, matching the zeroed bar and labels.
            pauseBox.setChecked(false);
            progressBar.setProgress(0);
            pbHolder.setText(R.id.VideoPlayer2_AlreadyPlayTime, "00:00:00");
            pbHolder.setText(R.id.VideoPlayer2_VideoTime, "/00:00:00");
        }
        super.stopPlayback();
    }

    /**
     * The flag is stored even before any video, but the views change only once videoInfo is set.
     */
    public void setFullScreen(boolean fullScreen) {
        this.callerFullScreen = fullScreen;
        if (videoInfo == null) {
            return;
        }
        videoView.setZoom(!fullScreen);
        videoView.setSetSurface(false);
        if (replayHolder != null && replayHolder.getItemView() != null) {
            // Each layer is shown only outside caller full screen and only for its own type; the
            // replay layer covers any non-live type.
            replayHolder.getItemView().setVisibility(!fullScreen && playType == PlayType.LIVE_TYPE ? View.VISIBLE : View.GONE);
        }
        if (pbHolder != null && pbHolder.getItemView() != null) {
            pbHolder.getItemView().setVisibility(!fullScreen && playType != PlayType.LIVE_TYPE ? View.VISIBLE : View.GONE);
        }
        liveHolder.setVisible(R.id.PhonePlayer_Close, !fullScreen);
        // The offset applies only when neither the caller nor the base class is in full screen and
        // the platform is not PHONE; every other case zeroes the margins.
        if (!fullScreen && !"PHONE".equals(videoInfo.getPlatformType()) && !isFullScreen()) {
            layoutParams.setMargins(0, ScreenUtils.dpToPx(activity, (float) -80), 0, ScreenUtils.dpToPx(activity, (float) 80));
            videoView.setLayoutParams(layoutParams);
        } else {
            layoutParams.setMargins(0,0,0,0);
            videoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * attented true hides the follow button on the current layer; any type other than replay
     * targets the live layer.
     */
    public void setAddAttention(boolean attented) {
        if (playType == PlayType.REPLAY_TYPE) {
            pbHolder.setVisible(R.id.VideoPlayer2_AddAttention, !attented);
        } else {
            replayHolder.setVisible(R.id.VideoPlayer2_AddAttention_live, !attented);
        }
    }

    /**
     * With playType null neither layer is touched.
     */
    public void setGoodsButtonVisible(boolean flag) {
        if (playType == PlayType.LIVE_TYPE) {
            replayHolder.setVisible(R.id.VideoPlayer2_Goods_live, flag);
        }
        if (playType == PlayType.REPLAY_TYPE) {
            pbHolder.setVisible(R.id.VideoPlayer2_Goods, flag);
        }
    }

    public boolean isCallerFullScreen() {
        return callerFullScreen;
    }

    public void setPassWordShow(boolean flag) {
        // No-op until the live layer exists.
        if (replayHolder != null) {
            replayHolder.setVisible(R.id.VideoPush_PassWord, flag);
        }
    }

    /**
     * 调用接口禁言
     */
    private void toggleNoTalking() {
        // Sends 1 when the box is unchecked and 0 when checked, reading the state the click just
        // set. On success the room is told the new mute state and a toast confirms it; on failure
        // the box is flipped back and the server message shown.
        ApiClient.getInstance().postCommand("NOTALKING", videoInfo.getCameraId(), !noTalkBox.isChecked()?1:0, new NetCallback[]{entity -> ApiClient.getInstance().handleResult(entity, result -> {
            if (result == ResultCode.SUCCESS) {
                chatRoomLayout.sendMuteCommand(noTalkBox.isChecked());
                ToastUtils.show(noTalkBox.isChecked()?"你已开启禁言，全员不可发布聊天！":"你已关闭禁言，全员可以发布聊天了！");
            } else {
                noTalkBox.setChecked(!noTalkBox.isChecked());
                ToastUtils.show(result.getMessage());
            }
        })});
    }
}
