/*
 * Runs a live-stream room screen: a LivePlayer plays the stream, a group conversation from the IM
 * SDK carries chat, and controls switch between a portrait layout and a full-screen overlay inside
 * the player. Room state lives in static LiveStore fields, which initParams loads from the
 * launching intent. LiveRoomController handles group join and leave, likes, sharing and tip
 * dialogs. initData reads views bound in initView, and playUrl does nothing until initData has
 * created the play source, so that order is required. A single MassgeAdapter over the messages
 * list feeds both chat lists, and queued names in LiveStore.idList appear one at a time as entry
 * banners.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.BlurUtils;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.KeyboardHeightWatcher;
import com.welnetra.common.util.PopAnimations;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.media.bean.AlarmDeviceItem;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.FullScreenActivity;
import com.welnetra.common.widget.VerticalMarqueeView;
import com.selvomex.live.LiveStore;
import com.selvomex.live.R;
import com.selvomex.live.adapter.GiftAdapter;
import com.selvomex.live.adapter.MassgeAdapter;
import com.selvomex.live.bean.ChatMessage;
import com.selvomex.live.bean.GoodBean;
import com.selvomex.live.dialog.GiftListDialog;
import com.selvomex.live.liveroom.LiveRoomController;
import com.selvomex.live.player.LivePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveRoomActivity extends BaseActivity implements KeyboardHeightWatcher.KeyboardHeightListener, VideoPlayerListener, MassgeAdapter.MessageActionListener {

    /**
     * Log and request tag, also passed to ApiClient calls as their tag.
     */
    private String tag = LiveRoomActivity.class.getName();

    private TextView fullScreenSend;
    public ConstraintLayout roomLayout;
    public RelativeLayout inputRow;
    public EditText msgInput;
    private EditText sendMsgInput;
    public VerticalMarqueeView feedText;
    public VerticalMarqueeView screenFeedText;
    public LivePlayer player;
    public MassgeAdapter msgAdapter;
    /**
     * Backing list shared by msgAdapter, and therefore by both msgList and screenMsgList; any
     * change must be followed by a notify call on msgAdapter.
     */
    public List<ChatMessage> messages = new ArrayList<>();
    /**
     * Boxed flags: isClearMode hides chat and feeding controls, and isBowlFull swaps the bowl
     * icons to the full drawable when the layout changes.
     */
    public Boolean isClearMode = false, isBowlFull = false;
    public RecyclerView msgList;
    public RecyclerView screenMsgList;
    public EditText screenInput;
    public EditText fullScreenInput;
    public RelativeLayout fullScreenInputIcon;
    public LinearLayout fullScreenInputLayout;
    public RelativeLayout fullScreenControls;
    public ImageView screenLikeButton;
    public ImageView screenFingerButton;
    public boolean isPortrait;
    public boolean isFullScreen;
    public TextView fullViewersNum;
    public TextView viewersNum;
    public LinearLayout msgInputLayout;
    public LinearLayout inputLayout;
    TextView giftNumView;
    public ImageView msgButton;
    public ImageView fingerButton;
    public RelativeLayout videoPlayLayout;
    public ImageView likeButton;
    private GiftListDialog giftDialog;
    private RelativeLayout listContainer;
    private TextView shopNameFullView;
    private TextView shopNameView;
    private RelativeLayout errorLayout;
    private boolean isVipEnterShown = false;
    private TextView vipEnterView;
    private TextView vipEnterScreamView;
    private boolean isVipEnterScreamShown = false;
    /**
     * Set by suspendPlayback and checked by marqueeTask; while true, the next tick empties the
     * banners and stops the marquee instead of showing another name.
     */
    private boolean isSuspended;
    /**
     * Null means the entry marquee is idle; scheduleMarquee starts it only from that state, and
     * marqueeTask sets it back to null when it stops.
     */
    private Handler marqueeHandler;
    private Runnable marqueeTask;
    private ImageView userIconView;
    private LiveRoomController liveController;
    /**
     * Used to size the title bar spacer, because initWindow makes the status bar transparent and
     * the layout runs underneath it.
     */
    private int statusBarHeight;
    public TIMConversation conversation;
    /**
     * Together with goodsRefreshTask, debounces goods reloads; both are created in initData, and
     * refreshGoods is a no-op before that.
     */
    private Handler delayHandler;
    private Runnable goodsRefreshTask;

    /**
     * Player callback when buffering starts: hides the error panel and shows the loading
     * indicator.
     */
    @Override
    public void onStartLoading() {
        errorLayout.setVisibility(View.GONE);
        player.setloadViewVis(true);
    }

    /**
     * Any play error shows the error panel, whose refresh button leads to onVideoPlayerClick, and
     * hides the loading indicator.
     */
    @Override
    public void onPlayError(int error) {
        errorLayout.setVisibility(View.VISIBLE);
        player.setloadViewVis(false);
    }

    @Override
    public void onAction(String action, String name) {

    }

    @Override
    public void onPlaybackInfo(PlaybackInfo info) {

    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onProgress(int total, int current) {

    }

    /**
     * For any playType other than 1, shows playUrl as a toast and resets the record button to its
     * idle drawable; playType 1 changes nothing.
     */
    @Override
    public void onRecordResult(int playType, String playUrl) {
        if (playType != 1) {
            ToastUtils.show(this, playUrl);
            viewFinder.setImageRes(R.id.iv_video, R.drawable.live_icon_video_n);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onStatusChanged(int status) {

    }

    /**
     * Needs LiveStore.chatGroupId, so it must run after LiveStore.loadFromIntent in initParams.
     */
    private void initConversation() {
        //得到群聊会话
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, LiveStore.chatGroupId);
    }

    /**
     * Sends topic_name as the only text element of a group message; the other three arguments are
     * used only after success, to build the local echo shown in the chat list.
     */
    public void sendTextMessage(final String topic_name, final String messageText, final String profile, final String nick) {

        AndroidUtils.hideSoftInput(LiveRoomActivity.this);

        final TIMMessage msg = new TIMMessage();
        final TIMTextElem elem = new TIMTextElem();
        elem.setText(topic_name);
        // A nonzero return from addElement means the element was not attached, so the message is
        // dropped before anything is sent.
        if (msg.addElement(elem) != 0) {
            Log.e(tag, "addElement failed");
            return;
        }
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                Log.e(tag, "send message failed. code: " + code + " errmsg: " + desc);
                // Code 6014 triggers fetchUserSig, while 10007 and 10010 both show the same
                // chat-room-join-failed dialog; any other code is only logged.
                if (code == 6014) {
                    fetchUserSig();
                } else {
                    if (code == 10007) {
                        liveController.showTipDialog(getResources().getString(R.string.chat_room_join_failed), getResources().getString(R.string.err_text));
                    } else if (code == 10010) {
                        liveController.showTipDialog(getResources().getString(R.string.chat_room_join_failed), getResources().getString(R.string.err_text));
                    }
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {//发送消息成功
                Log.e(tag, "SendMsg ok");
                // Builds a type-2 ChatMessage for the sender's own message from the current
                // user_id and the four arguments, with messageText passed to setNameColor, profile
                // to setLevel and nick to setIcon.
                String user = ProjectContext.frameManager.getString("user_id");
                ChatMessage message = new ChatMessage(2);
                message.setPlaceholder(topic_name);
                message.setNameColor(messageText);
                message.setLevel(profile);
                message.setIcon(nick);
                message.setMessageType(0);
                message.setUserId(user);
                if (!isFinishing()) {
                    // If the typed text contains the room-entry phrase, the adapter gets a
                    // self-entry event instead of a new chat row; otherwise the row is appended
                    // and the list refreshed.
                    if (messageText.contains("进入直播间")) {
                        msgAdapter.dispatchEvent("（你自己）", 1);
                    } else {
                        messages.add(message);
                        msgAdapter.notifyDataSetChanged();
                    }

                }
                // Both input boxes are cleared and both lists scrolled to the last item, whether
                // or not the activity is finishing.
                sendMsgInput.setText("");
                fullScreenInput.setText("");
                msgList.scrollToPosition(msgAdapter.getItemCount() - 1);
                screenMsgList.smoothScrollToPosition(msgAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Leaves the chat group before closing, so the room stops delivering messages to this user.
     */
    private void exitRoom() {
        liveController.quitChatGroup(LiveStore.chatGroupId);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in full screen only leaves full screen through the player; back in the normal
        // layout leaves the group and finishes. Either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen) {
                player.toggleFullScreen();
            } else {
                exitRoom();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops on pause and restarts from LiveStore.playUrl in onResume.
        player.stopPlayback();
        suspendPlayback();
    }

    /**
     * 暂停vip进场提示的轮播
     */
    private void suspendPlayback() {
        // Only flags suspension while a marquee is running; if none is running, nothing needs
        // stopping.
        if (marqueeHandler != null) {
            isSuspended = true;
        }
    }

    private void registerMessageListener() {
        // Added on every resume and removed in onDestroy.
        TIMManager.getInstance().addMessageListener(liveController.messageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order on resume: restart the stream, listen for group messages, clear the suspension
        // flag, then restart the entry marquee if it is idle.
        playUrl(LiveStore.playUrl);
        registerMessageListener();
        isSuspended = false;
        scheduleMarquee();
    }

    /**
     * Wires click listeners on both the player overlay and the activity layout to onClick, builds
     * the entry marquee task and starts keyboard-height tracking, which reports through
     * onKeyboardChanged.
     */
    private void bindRoomViews() {
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        player.findViewById(R.id.iv_close_Screen).setOnClickListener(this);
        player.findViewById(R.id.iv_screen_like).setOnClickListener(this);
        player.findViewById(R.id.tv_screen_send).setOnClickListener(this);
        player.findViewById(R.id.iv_share_full).setOnClickListener(this);
        viewFinder.setOnClickListener(R.id.iv_user_icon, this);
        viewFinder.setOnClickListener(R.id.iv_back, this);
        viewFinder.setOnClickListener(R.id.iv_like, this);
        viewFinder.setOnClickListener(R.id.tv_send_msg, this);
        viewFinder.setOnClickListener(R.id.iv_photo, this);
        viewFinder.setOnClickListener(R.id.iv_video, this);
        viewFinder.setOnClickListener(R.id.iv_Pet_feeding, this);
        viewFinder.setOnClickListener(R.id.iv_screen_feed, this);
        viewFinder.setOnClickListener(R.id.iv_share, this);
        marqueeTask = new Runnable() {
            @Override
            public void run() {
                //依次显示vip进场提示，每条3秒
                if (isVipEnterShown) {
                    if (!isFullScreen) {
                        vipEnterView.startAnimation(PopAnimations.getHideAnimation());
                    }
                }
                if (isVipEnterScreamShown) {
                    if (isFullScreen) {
                        vipEnterScreamView.startAnimation(PopAnimations.getHideAnimation());
                    }
                }
                // Both flags are reset before deciding on the next name, so a banner is only ever
                // marked shown by the branch that just displayed it.
                isVipEnterShown = false;
                isVipEnterScreamShown = false;
                List<String> idList = LiveStore.idList;
                if (idList.size() > 0 && !isSuspended) {
                    String nickname = idList.get(0);
                    // remove(Object) drops the first element equal to the name, which is the head
                    // that was just read.
                    LiveStore.idList.remove(nickname);
                    if (isFullScreen) {
                        vipEnterScreamView.setText(nickname + "进入直播间");
                        vipEnterScreamView.startAnimation(PopAnimations.getShowAnimation());
                        vipEnterScreamView.setVisibility(View.VISIBLE);
                        isVipEnterScreamShown = true;
                    } else {
                        vipEnterView.setText(nickname + "进入直播间");
                        vipEnterView.startAnimation(PopAnimations.getShowAnimation());
                        vipEnterView.setVisibility(View.VISIBLE);
                        isVipEnterShown = true;
                    }
                    marqueeHandler.postDelayed(this, 3000L);
                } else {
                    // Empty queue or suspension: both banners are hidden and marqueeHandler is
                    // nulled, so the next scheduleMarquee posts a fresh run.
                    vipEnterScreamView.setVisibility(View.GONE);
                    vipEnterView.setVisibility(View.GONE);
                    marqueeHandler = null;
                }
            }
        };
        KeyboardHeightWatcher.watchKeyboard(this, this);
    }

    /**
     * Requests the goods bound to LiveStore.deviceId, builds GoodBeans from every non-null map in
     * the data list, stores them in LiveStore, and posts a ListCountUpdater with them to the UI
     * thread; failure is only logged.
     */
    private void loadGoodsList() {
        //获取该直播间绑定的商品列表
        ApiClient.getInstance().queryDeviceByDevice(tag, LiveStore.deviceId, entity -> ApiClient.getInstance().checkResult(entity, result -> {
            DialogHelper.getInstance().dismissDialog();
            switch (result) {
                case SUCCESS:
                    List data = MapUtils.getList(entity.getResultMap(), "data");
                    List<GoodBean> goods = new ArrayList<>();
                    for (Map item : (List<Map>) data) {
                        if (item != null)
                            goods.add(LiveStore.parseGoods(item));
                    }
                    LiveStore.setGoods(goods);
                    // The callback is not assumed to be on the UI thread, so the view update is
                    // posted through runOnUiThread.
                    runOnUiThread(new ListCountUpdater(LiveRoomActivity.this, goods));
                    LiveStore.logGoods(tag);
                    break;
                case FAIL:
                    LogUtils.d(tag + "获取直播间关联商品失败");
                    break;
            }
        }));
    }


    /**
     * Binds views from both the activity layout (viewFinder) and the player's own overlay
     * (player.findViewById). The player is looked up first because most of the other lookups go
     * through it.
     */
    @Override
    protected void initView() {
        // 获取视频播放器
        player = viewFinder.getView(R.id.videoPlayer);
        player.setVideoPlayerListener(this);
        likeButton = viewFinder.getView(R.id.iv_like);

        //设置毛玻璃背景图片
        ImageLoader.loadBitmapCallback(this, LiveStore.image, bitmap -> {
            Bitmap blur = BlurUtils.blurBitmap(this, bitmap, 10f);
            viewFinder.setImageBitmap(R.id.iv_bg, blur);
        });

        //设置statusbar高度
        View titleBar = viewFinder.getView(R.id.title_bar);
        statusBarHeight = getStatusBarHeight(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleBar.getLayoutParams();
        // The title bar spacer is as tall as the status bar so that content starts below it.
        layoutParams.height = statusBarHeight;

        fullScreenControls = player.findViewById(R.id.VideoPlayer_FullScreenCtrl);
        fullScreenInputLayout = player.findViewById(R.id.ll_full_screen_et);
        fullScreenSend = player.findViewById(R.id.tv_screen_send);
        screenFingerButton = player.findViewById(R.id.iv_screen_finger);
        userIconView = player.findViewById(R.id.iv_user_icon);
        ImageLoader.loadImage(userIconView, LiveStore.profile);
        shopNameFullView = player.findViewById(R.id.tv_shop_name);
        shopNameFullView.setText(LiveStore.nickname);
        msgButton = viewFinder.getView(R.id.iv_msg);
        fingerButton = viewFinder.getView(R.id.iv_finger);
        inputLayout = viewFinder.getView(R.id.ll_et);
        sendMsgInput = viewFinder.getView(R.id.et_send_msg);
        msgInputLayout = viewFinder.getView(R.id.ll_et_msg);
        // When host is "1", the like button is hidden and the back button shown; for any other
        // value, including empty, the back button is hidden.
        if (!TextUtils.isEmpty(LiveStore.host) && LiveStore.host.contentEquals("1")) {
            viewFinder.setVisible(R.id.iv_like, false);
            viewFinder.setVisible(R.id.iv_back, true);
        } else {
            viewFinder.setVisible(R.id.iv_back, false);
        }

        shopNameView = viewFinder.getView(R.id.tv_shop_name);
        shopNameView.setText(LiveStore.nickname);
        errorLayout = player.findViewById(R.id.VideoPlayer_Error_Layout);
        videoPlayLayout = player.findViewById(R.id.rl_videoPlay);
        ImageView userIcon = viewFinder.getView(R.id.iv_user_icon);
        ImageLoader.loadImage(userIcon, LiveStore.profile);
        msgInput = viewFinder.getView(R.id.et_msg);
        inputRow = viewFinder.getView(R.id.rl_et);
        roomLayout = viewFinder.getView(R.id.cl_live_room);
        listContainer = viewFinder.getView(R.id.ll_list);

        msgList = viewFinder.getView(R.id.msg_list);
        // One adapter instance is attached to both lists, so a message added once appears in both;
        // scrolling is enabled only in full screen.
        msgAdapter = new MassgeAdapter(messages);
        msgAdapter.setListener(this);
        msgAdapter.setScrollEnabled(isFullScreen);
        LinearLayoutManager m = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        msgList.setLayoutManager(m);
        msgList.setAdapter(msgAdapter);

        screenMsgList = player.findViewById(R.id.screen_list);
        m = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        screenMsgList.setLayoutManager(m);
        screenMsgList.setAdapter(msgAdapter);

        screenInput = player.findViewById(R.id.et_screen_text);
        fullScreenInput = player.findViewById(R.id.et_full_screen_msg);
        fullScreenInputIcon = player.findViewById(R.id.rl_et_icon);
        screenLikeButton = player.findViewById(R.id.iv_screen_like);

        screenFeedText = player.findViewById(R.id.tv_full_screen_feed_text);
        feedText = viewFinder.getView(R.id.tv_feed_text);
        fullViewersNum = viewFinder.getView(R.id.live_viewers_full);
        viewersNum = viewFinder.getView(R.id.tv_viewers_num);

        // A feeds value of "0" hides every feeding control and tells the player not to show
        // feeding.
        if (!isClearMode) {
            viewFinder.setVisible(R.id.iv_feed, !LiveStore.feeds.equals("0"));
            viewFinder.setVisible(R.id.iv_Pet_feeding, !LiveStore.feeds.equals("0"));
            viewFinder.setVisible(R.id.iv_screen_feed, !LiveStore.feeds.equals("0"));
            viewFinder.setVisible(R.id.iv_screen_food, !LiveStore.feeds.equals("0"));
            player.setFeeds(!LiveStore.feeds.equals("0"));
        }

        giftNumView = viewFinder.getView(R.id.tv_gift_num);
        vipEnterView = viewFinder.getView(R.id.vip_enter);
        vipEnterScreamView = player.findViewById(R.id.vip_enter_scream);

        // Must be last: marqueeTask uses vipEnterView and vipEnterScreamView, which are assigned
        // just above.
        bindRoomViews();
    }

    /**
     * Cancels any pending goods reload and posts a new one 100 ms later, so several calls close
     * together result in a single loadGoodsList.
     */
    private void refreshGoods() {
        if (delayHandler != null) {
            if (goodsRefreshTask != null) {
                delayHandler.removeCallbacks(goodsRefreshTask);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        delayHandler.postDelayed(goodsRefreshTask, 100);
                    }
                });
                LogUtils.d(tag + "商品信息有更新");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the one passed to GiftListDialog: result 10 reloads goods and result 11
        // shows an error toast.
        if (requestCode == 101) {
            if (resultCode == 10) {
                refreshGoods();
            } else if (resultCode == 11) {
                ToastUtils.show(this, "更新商品失败，请重试");
            }
        } else {
            // Requests 200 and 300 form a loop: a picked item (200) opens FullScreenActivity with
            // its Uri as request 300, and an OK from that reopens the picker as request 200. A
            // cancelled result ends the loop.
            if (resultCode == RESULT_OK) {
                if (requestCode == 200) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        LogUtils.d("设备直播间onActivityResult: Uri为null");
                        return;
                    }
                    startActivityForResult(new Intent(this, FullScreenActivity.class).putExtra("intent_string", uri.toString()), 300);
                } else if (requestCode == 300) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
                    startActivityForResult(intent, 200);
                }
            }
        }
    }

    /**
     * Type-1 system row; only the welcome text is prefixed with the room nickname and a colon.
     */
    private void showSystemMessage(String msg) {
        ChatMessage message = new ChatMessage(1);
        if (msg.equals(getString(R.string.welcome_text))) {
            message.setContent(LiveStore.nickname + ":" + msg);
        } else {
            message.setContent(msg);
        }
        messages.add(message);
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the marquee only when idle; a running marquee picks up newly queued names on its next
     * 3 s tick.
     */
    private void scheduleMarquee() {
        if (marqueeHandler == null) {
            marqueeHandler = new Handler();
            marqueeHandler.post(marqueeTask);
        }
    }

    @Override
    protected int getLayoutId() {
        // The controller is created while the layout id is supplied, and the rest of the activity
        // uses liveController without null checks, so it relies on this having run first.
        liveController = new LiveRoomController(this);
        return R.layout.activity_live_room;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.transparent);
        // Navigation bar colour can only be set on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        ScreenUtils.setImmersive(this);
    }

    @Override
    protected void initParams() {
        // Cleared before super.initParams so the marquee is not left suspended.
        isSuspended = false;
        super.initParams();
        LiveStore.loadFromIntent(getIntent());
        LiveStore.logState(tag);
        initConversation();
    }

    @Override
    protected void initData() {
        // Host "0" joins the group and shows the welcome line, and host "1" joins and shows the
        // live warning; an empty or other value joins nothing.
        shopNameView.setText(LiveStore.nickname);
        if (!TextUtils.isEmpty(LiveStore.host) && LiveStore.host.contentEquals("0")) {
            liveController.applyJoinGroup();
            showSystemMessage(getString(R.string.welcome_text));
        } else if (!TextUtils.isEmpty(LiveStore.host) && LiveStore.host.contentEquals("1")) {
            liveController.applyJoinGroup();
            showSystemMessage(getString(R.string.live_warning));
        }
        // Creating the source here is what lets playUrl start the stream; before this point it
        // returns early.
        videoSource = new AlarmDeviceItem();
        liveController.favourLiveSimple(LiveStore.chatGroupId);
        liveController.listenKeyboardLayout();

        //直播间绑定商品发生改变的监听
        delayHandler = new Handler();
        goodsRefreshTask = new Runnable() {
            @Override
            public void run() {
                loadGoodsList();
            }
        };
        // The first call schedules the initial goods load 100 ms later.
        refreshGoods();
    }


    /**
     * LOGIN_ERR shows a login-error dialog, and LOGIN_SUCC enters the room through the controller.
     */
    @Override
    public void onDataReceived(NetEntity entity) {
        super.onDataReceived(entity);
        if ("LOGIN_ERR".equals(entity.getTaskId())) {
            liveController.showTipDialog(getResources().getString(R.string.login_err), getResources().getString(R.string.im_logout));
        } else if ("LOGIN_SUCC".equals(entity.getTaskId())) {
            liveController.enterRoom();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rechecks orientation on every focus change, and when a navigation bar exists sets the
        // chat list ratio to "w,0.90" in both orientations.
        isPortrait = ScreenUtils.isPortrait(this);
        if (ScreenUtils.hasNavigationBar(this)) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) msgList.getLayoutParams();
            if (isPortrait) {
                layoutParams.dimensionRatio = "w,0.90";
            } else {
                layoutParams.dimensionRatio = "w,0.90";
            }

        }
    }

    @Override
    public void onClick(View v) {
        int rId = v.getId();
        // Portrait and full-screen variants of like, send and share call the same controller
        // method; the two send buttons differ only in which input box they read.
        if (rId == R.id.iv_back) {
            liveController.quitChatGroup(LiveStore.chatGroupId);
            finish();
        } else if (rId == R.id.iv_close) {
            handleCloseClick();
        } else if (rId == R.id.iv_user_icon) {

        } else if (rId == R.id.iv_close_Screen) {
            handleCloseClick();
        } else if (rId == R.id.iv_like) {
            liveController.favourLive(LiveStore.userId, LiveStore.deviceId);
        } else if (rId == R.id.iv_screen_like) {
            liveController.favourLive(LiveStore.userId, LiveStore.deviceId);
        } else if (rId == R.id.tv_send_msg) {
            sendMessage(sendMsgInput.getText().toString());
        } else if (rId == R.id.tv_screen_send) {
            sendMessage(fullScreenInput.getText().toString());
        } else if (rId == R.id.iv_photo) {
            player.playScreenAnimation(false);
        } else if (rId == R.id.iv_video) {
            // The button toggles recording and swaps its icon; onRecordResult can also reset the
            // icon.
            if (player.isRecording()) {
                viewFinder.setImageRes(R.id.iv_video, R.drawable.live_icon_video_n);
                player.stopRecord();
            } else {
                viewFinder.setImageRes(R.id.iv_video, R.drawable.live_icon_video_h);
                player.startRecord();
            }
        } else if (rId == R.id.iv_clear) {
            // Entering clear mode empties the chat list and hides chat and feeding views. Leaving
            // it restores the list and input, and restores feeding buttons only when feeds is not
            // "0".
            if (!isClearMode) {
                messages.clear();
                isClearMode = true;
                viewFinder.setVisible(R.id.msg_list, false);
                viewFinder.setVisible(R.id.ll_et, false);
                viewFinder.setVisible(R.id.iv_Pet_feeding, false);
                viewFinder.setVisible(R.id.iv_feed, false);
                viewFinder.setVisible(R.id.iv_finger, false);
                viewFinder.setVisible(R.id.fl_screen_finger, false);
                viewFinder.setVisible(R.id.tv_full_screen_feed_text, false);
                viewFinder.setVisible(R.id.tv_feed_text, false);
            } else {
                isClearMode = false;
                viewFinder.setVisible(R.id.msg_list, true);
                viewFinder.setVisible(R.id.ll_et, true);
                if (!LiveStore.feeds.equals("0")) {
                    viewFinder.setVisible(R.id.iv_Pet_feeding, true);
                    viewFinder.setVisible(R.id.iv_feed, true);
                }
            }
            player.setIsClear(isClearMode);
        } else if (rId == R.id.iv_full_screen_clear) {
            player.setIsClear(isClearMode);
        } else if (rId == R.id.iv_full_clear) {
            // Hides the full-screen send button while not in clear mode and shows it while in
            // clear mode, without changing the mode itself.
            if (!isClearMode) {
                viewFinder.setVisible(R.id.tv_screen_send, false);
            } else {
                viewFinder.setVisible(R.id.tv_screen_send, true);
            }
            player.setIsClear(isClearMode);
        } else if (rId == R.id.iv_share) {
            liveController.shareLive(LiveStore.deviceId);
        } else if (rId == R.id.iv_share_full) {
            liveController.shareLive(LiveStore.deviceId);
        } else if (rId == R.id.rl_gift) {
            // The dialog is created with request code 101, matching onActivityResult. Dismissing
            // it resumes the entry marquee, which suspendPlayback paused before show.
            giftDialog = new GiftListDialog(this, 101, 0, new GiftListDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.e(tag, "触发商品Dialog消失接口");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSuspended = false;
                            scheduleMarquee();
                        }
                    });
                }
            }, new GiftAdapter.GiftSelectListener() {
                @Override
                public void onGiftSelected(int id, int position) {
                    //id = 商品关联id
                    //position=1的时候为讲解商品 0为取消讲解
                    ApiClient.getInstance().setChatTip(tag, LiveStore.chatGroupId, id, position,
                            entity -> ApiClient.getInstance().checkResult(entity, result -> {
                        DialogHelper.getInstance().dismissDialog();
                        stopPlayback();
                        switch (result) {
                            case SUCCESS:
                                LogUtils.d(tag + "上传商品讲解信息成功");
                                break;
                            case FAIL:
                                LogUtils.d(tag + "上传商品讲解信息失败");
                                break;
                            default:
                                break;
                        }
                    }));
                    Log.e(tag, "goodId= " + id + " isExplain=" + position);
                }
            });
            suspendPlayback();
            giftDialog.show();
        }
    }

    @Override
    public void onMessageClick(String userId) {
    }

    public void attentionDialogClick(View view) {
    }


    /**
     * Host "1" goes through the controller's stop-live confirmation; anyone else just leaves the
     * group and closes.
     */
    private void handleCloseClick() {
         if (!TextUtils.isEmpty(LiveStore.host) && LiveStore.host.contentEquals("1")) {
            liveController.confirmStopLive(false, LiveStore.deviceId);
        } else {
            liveController.quitChatGroup(LiveStore.chatGroupId);
            finish();
        }
    }

    //在群组里面发送普通文本消息
    private void sendMessage(String txt) {
        // Empty or null text is ignored. Otherwise the current user's nickname, profile and id are
        // wrapped by the controller into the payload that is actually sent, while the raw text is
        // passed alongside for the local echo.
        if (!TextUtils.isEmpty(txt)) {
            String nickname = ProjectContext.frameManager.getString("nickname");
            String profile = ProjectContext.frameManager.getString("profile");
            String userId = ProjectContext.frameManager.getString("user_id");
            //发送信息
            String enterMessage = liveController.buildEnterMessage(nickname, txt, profile, userId);
            sendTextMessage(enterMessage, txt, profile, nickname);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener added in onResume, then stops the player, cancels the controller's
        // timers and drops its bitmap list.
        TIMManager.getInstance().removeMessageListener(liveController.messageListener);
        player.stopPlayback();
        liveController.cancelFeedTimer();
        liveController.cancelStartTimer();
        if (liveController.bitmapList != null) {
            liveController.bitmapList.clear();
            liveController.bitmapList = null;
        }
    }

    private AlarmDeviceItem videoSource;

    /**
     * Does nothing until initData has created videoSource. It reuses that one source object,
     * switching it to live type with the given url before handing it to the player.
     */
    private void playUrl(String url) {

        if (videoSource == null)
            return;
        videoSource.setPlayType(MediaControl.PlayType.LIVE_TYPE);
        videoSource.setUrl(url);
        if (player != null)
            player.applyPlayerState(videoSource, false);

    }

    @Override
    public void onVideoPlayerClick(View view) {
        // The error panel's refresh button reloads LiveStore.playUrl and resets the player's
        // refresh state.
        if (view.getId() == R.id.tv_refresh) {
            playUrl(LiveStore.playUrl);
            player.setRefreshData(false);
        }
    }

    @Override
    public void onKeyboardChanged(int keyboardHeight, boolean isShow) {
        // In full screen, the overlay input is shown while the keyboard is up, and the input icon
        // comes back 50 ms after it closes. In portrait, the chat list is swapped for the message
        // box and swapped back 50 ms after closing.
        if (isFullScreen) {
            if (isShow) {
                fullScreenInputIcon.setVisibility(View.GONE);
                fullScreenSend.setVisibility(View.VISIBLE);
                fullScreenInput.requestFocus();
                fullScreenInput.setFocusable(true);
                fullScreenInputLayout.setVisibility(View.VISIBLE);

            } else {
                fullScreenInputLayout.setVisibility(View.GONE);
                fullScreenSend.setVisibility(View.GONE);
                fullScreenInputIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullScreenInputIcon.setVisibility(View.VISIBLE);
                    }
                }, 50);
            }
        } else {
            if (isShow) {
                viewFinder.setVisible(R.id.ll_list, false);
                sendMsgInput.setFocusable(true);
                sendMsgInput.requestFocus();
                viewFinder.setVisible(R.id.ll_et_msg, true);
            } else {
                listContainer.postDelayed(() -> {
                    viewFinder.setVisible(R.id.ll_list, true);
                    viewFinder.setVisible(R.id.ll_et_msg, false);
                }, 50);
            }
        }
        // Called after every keyboard change so an idle marquee restarts if names are queued.
        scheduleMarquee();
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        // The flag is stored first because marqueeTask, onKeyboardChanged and onKeyDown all branch
        // on it.
        this.isFullScreen = isFullScreen;
        msgAdapter.setScrollEnabled(isFullScreen);
        msgAdapter.notifyDataSetChanged();
        viewFinder.setVisible(R.id.title_bar, !isFullScreen);
        viewFinder.setVisible(R.id.ll_bg, !isFullScreen);
        viewFinder.setVisible(R.id.msg_list, !isFullScreen);
        viewFinder.setVisible(R.id.screen_list, isFullScreen);
        viewFinder.setVisible(R.id.rl_et, !isFullScreen);
        viewFinder.setVisible(R.id.fl_finger, !isFullScreen);
        viewFinder.setVisible(R.id.rl_gift, !isFullScreen);
        // Full screen drops the 16:9 ratio and pins the player's bottom to the parent, and the
        // normal layout restores 16:9 with no bottom constraint.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) player.getLayoutParams();
        params.dimensionRatio = isFullScreen ? null : "16:9";
        params.bottomToBottom = isFullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        if (isFullScreen) {
            AndroidUtils.hideSoftInput(LiveRoomActivity.this);
            liveController.listenKeyboardLayout();
            fullScreenInput.requestFocus();
            fullScreenInput.setFocusable(true);
            viewFinder.setVisible(R.id.ll_et_msg, false);
            viewFinder.setVisible(R.id.iv_Pet_feeding, false);
            viewFinder.setVisible(R.id.iv_feed, false);
            viewFinder.setVisible(R.id.tv_feed_text, false);
            // In full screen, clear mode hides the overlay inputs, chat and feeding controls.
            // Otherwise they are shown, and the feeding hint appears only when feeds is not "0",
            // remainWeight is not "0" and the player is not showing its finger.
            if (isClearMode) {
                viewFinder.setInvisible(R.id.et_screen_text, true);
                viewFinder.setInvisible(R.id.et_full_screen_msg, true);
                viewFinder.setVisible(R.id.screen_list, false);
                viewFinder.setVisible(R.id.iv_screen_feed, false);
                viewFinder.setVisible(R.id.iv_screen_food, false);
                viewFinder.setVisible(R.id.iv_screen_finger, false);
            } else {
                viewFinder.setInvisible(R.id.et_screen_text, false);
                viewFinder.setInvisible(R.id.et_full_screen_msg, false);
                viewFinder.setVisible(R.id.screen_list, true);
                if (!LiveStore.feeds.equals("0")) {
                    viewFinder.setVisible(R.id.iv_screen_food, true);
                    if (!liveController.remainWeight.equals("0") && !player.showFinger) {
                        screenFeedText.setVisibility(LiveStore.feeds.equals("0") ? View.GONE : View.VISIBLE);
                        player.setShowText(true);
                    }
                    if (isBowlFull) {
                        viewFinder.setImageRes(R.id.iv_screen_food, R.drawable.live_icon_bowl_full);
                    }
                } else {
                    viewFinder.setVisible(R.id.iv_screen_food, false);
                    player.setShowText(false);
                }
            }
            // Only the full-screen banner may stay, so the portrait one is hidden; the
            // non-full-screen branch hides the full-screen banner instead.
            vipEnterView.setVisibility(View.GONE);
        } else {
            // Back in portrait, clear mode keeps the bowl hidden. Otherwise the bowl icon and
            // feeding hint follow the same feeds, remainWeight and finger rules as in full screen.
            if (isClearMode) {
                viewFinder.setVisible(R.id.iv_feed, false);
            } else {
                if (isBowlFull) {
                    viewFinder.setImageRes(R.id.iv_feed, R.drawable.live_icon_bowl_full);
                }
                if (!LiveStore.feeds.equals("0")) {
                    viewFinder.setVisible(R.id.iv_feed, true);
                    if (!liveController.remainWeight.equals("0") && !player.showFinger) {
                        viewFinder.setVisible(R.id.tv_feed_text, true);
                    }
                    viewFinder.setVisible(R.id.iv_Pet_feeding, true);
                } else {
                    viewFinder.setVisible(R.id.iv_feed, false);
                    viewFinder.setVisible(R.id.iv_Pet_feeding, false);
                }
            }

            viewFinder.setVisible(R.id.ll_et, !isClearMode);
            viewFinder.setVisible(R.id.msg_list, !isClearMode);
            viewFinder.setVisible(R.id.iv_screen_food, false);
            screenFeedText.setVisibility(View.GONE);
            vipEnterScreamView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageEvent(String identifier, int type) {
        // Type 1 puts the name at the front of the queue, so it is shown next. Type 0 appends it
        // only if it is not already queued. Other types are ignored.
        if (type == 1) {
            LiveStore.idList.add(0, identifier);
            scheduleMarquee();
        } else if (type == 0) {
            if (!LiveStore.idList.contains(identifier)) {
                LiveStore.idList.add(identifier);
            }
            scheduleMarquee();
        }
    }

}
