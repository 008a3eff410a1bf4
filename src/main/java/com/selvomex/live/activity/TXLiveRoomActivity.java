/*
 * Runs a mobile live-broadcast room. It captures the camera, pushes the stream over RTMP to
 * LiveStore.pushUrl, and joins a group chat whose messages appear in a RecyclerView. Room data is
 * read into LiveStore by initIntentData, and getLayoutResId creates the LiveRoomHandler that the
 * other steps call. initView binds the views and runs setupUi, then initData joins the chat,
 * fetches the room's goods and starts the push one second later. The RtmpSender listener moves the
 * video bitrate between the VideoConfiguration limits as network reports arrive, while a
 * Handler-driven banner loop drains LiveStore.idList to show each queued name in turn.
 */
package com.selvomex.live.activity;

import android.content.Intent;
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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.laifeng.sopcastsdk.camera.CameraListener;
import com.laifeng.sopcastsdk.configuration.CameraConfiguration;
import com.laifeng.sopcastsdk.configuration.VideoConfiguration;
import com.laifeng.sopcastsdk.stream.packer.rtmp.RtmpPacker;
import com.laifeng.sopcastsdk.stream.sender.rtmp.RtmpSender;
import com.laifeng.sopcastsdk.ui.CameraLivingView;
import com.laifeng.sopcastsdk.utils.SopCastLog;
import com.laifeng.sopcastsdk.video.effect.GrayEffect;
import com.laifeng.sopcastsdk.video.effect.NullEffect;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.FullScreenActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.KeyboardHeightWatcher;
import com.welnetra.common.util.PopAnimations;
import com.norbenia.projectframe.util.ScreenUtils;
import com.selvomex.live.LiveStore;
import com.selvomex.live.R;
import com.selvomex.live.adapter.GiftAdapter;
import com.selvomex.live.adapter.MassgeAdapter;
import com.selvomex.live.bean.ChatMessage;
import com.selvomex.live.bean.GoodBean;
import com.selvomex.live.dialog.GiftListDialog;
import com.selvomex.live.liveroom.LiveRoomHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 腾讯云实时消息
 */
public class TXLiveRoomActivity extends BaseActivity implements KeyboardHeightWatcher.KeyboardHeightListener, MassgeAdapter.MessageActionListener {

    /**
     * Used both as the log tag and as the request tag passed to the ApiClient calls.
     */
    private final String TAG = TXLiveRoomActivity.class.getSimpleName();

    public ConstraintLayout rootLayout;
    private CameraLivingView cameraView;
    private ImageView userIcon;
    private TextView shopNameView;
    public TextView viewersNumView;

    private ImageView turnCameraView;
    private ImageView closeView;
    private TextView vipEnterView;
    public RecyclerView msgList;
    private TextView reconnectText;
    private RelativeLayout giftLayout;
    TextView giftNumView;
    public LinearLayout msgInputLayout;
    public EditText msgEdit;
    private ImageView shareView;

    /**
     * Refreshed on every window focus change and read when laying out the message list.
     */
    public boolean isLandscape;
    private RelativeLayout horizonMsgLayout;
    private LinearLayout horizonMsgInputLayout;
    private EditText horizonMsgEdit;
    private TextView sendMsgView;

    /**
     * Group conversation for LiveStore.chatGroupId, built in initIntentData; sendMessage sends
     * every outgoing chat message through it.
     */
    private TIMConversation conversation;
    /**
     * Created in getLayoutResId, so the later setup steps and the click handlers that call it must
     * not run before that.
     */
    private LiveRoomHandler roomHelper;
    /**
     * Created in initLiveConfig; its listener is pushListener, and startPush gives it the address
     * and connects.
     */
    private RtmpSender pusher;
    private GrayEffect effect;

    /**
     * Created in setupUi and used for the delayed goods fetch and the delayed startPush; onDestroy
     * clears everything still queued on it.
     */
    private Handler delayHandler;
    private Runnable delayRunnable;
    /**
     * Non-null only while the banner loop is running; startBannerLoop creates it and
     * bannerRunnable sets it back to null when the loop ends.
     */
    private Handler bannerHandler;
    private Runnable bannerRunnable;
    /**
     * True while a name is on screen, so the next tick knows to play the hide animation first.
     */
    private boolean isBannerShowing = false;
    private GestureDetector gestureDetector;
    /**
     * Toggled by the clear-message click handler to switch between hiding and showing the message
     * area.
     */
    public boolean isMsgHidden = false;
    /**
     * The same list object is handed to MassgeAdapter in setupUi, so every add here must be
     * followed by a notify call on msgAdapter.
     */
    public List<ChatMessage> messages = new ArrayList<>();
    public MassgeAdapter msgAdapter;
    private boolean isUploading;
    /**
     * Last bitrate that cameraView accepted; onConnected sets it to videoConfiguration.maxBps and
     * the net callbacks step it from there.
     */
    private int bitrate;
    private VideoConfiguration videoConfiguration;
    /**
     * When true, the next banner tick ends the loop instead of showing another name.
     */
    private boolean isInBackground;
    /**
     * Set in initIntentData and used by onKeyDown to ignore back presses during the first two
     * seconds.
     */
    private long startTime = 0;
    private GiftListDialog giftDialog;

    /**
     * Only flags the pause when a banner loop is running (bannerHandler non-null). The running
     * tick then sees the flag, hides the banner and ends the loop.
     */
    private void markPaused() {
        if (bannerHandler != null) isInBackground = true;
    }

    /**
     * Must run after LiveStore.loadFromIntent so that chatGroupId is already set; initIntentData
     * keeps that order.
     */
    private void initConversation() {
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, LiveStore.chatGroupId);
    }

    private void addImListener() {
        // Each resume adds it again, so an earlier registration comes off first.
        TIMManager.getInstance().removeMessageListener(roomHelper.messageListener);
        TIMManager.getInstance().addMessageListener(roomHelper.messageListener);
    }

    /**
     * Called once from initView after the views are bound. It sets up the stream, the click
     * listeners, the message list, the banner loop runnable and the delayed goods fetch.
     */
    private void setupUi() {
        //传入参数就是那个app id
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        initLiveConfig();

        turnCameraView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        reconnectText.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        shareView.setOnClickListener(this);
        sendMsgView.setOnClickListener(this);

        msgAdapter = new MassgeAdapter(messages);
        msgAdapter.setListener(this);
        msgAdapter.setScrollEnabled(false);
        LinearLayoutManager messageViewLM = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        msgList.setLayoutManager(messageViewLM);
        msgList.setAdapter(msgAdapter);

        // Each tick hides the name on screen, then shows the next queued name for 3000 ms. For
        // example, with idList ["A", "B"], A shows, three seconds later B replaces it, and three
        // seconds after that the list is empty, so the view goes GONE and bannerHandler is set to
        // null so that startBannerLoop can start a fresh loop.
        bannerRunnable = new Runnable() {
            @Override
            public void run() {
                if (isBannerShowing)
                    vipEnterView.startAnimation(PopAnimations.getHideAnimation());
                isBannerShowing = false;

                // This is the shared LiveStore list, not a copy, so the remove below consumes the
                // name for every user of the queue.
                List<String> list = LiveStore.idList;

                if (list.size() > 0 && !isInBackground) {
                    String name = list.get(0);
                    // Removes by value, but the first match is the element just read at index 0.
                    LiveStore.idList.remove(name);
                    vipEnterView.setText(name + "进入直播间");
                    vipEnterView.startAnimation(PopAnimations.getShowAnimation());
                    vipEnterView.setVisibility(View.VISIBLE);
                    isBannerShowing = true;
                    // Reschedules itself on the same handler, which keeps the loop alive only
                    // while names remain and the activity is in the foreground.
                    bannerHandler.postDelayed(this, 3000);
                } else {
                    vipEnterView.setVisibility(View.GONE);
                    // Nulling the handler marks the loop as stopped; onDestroy checks for null
                    // before removing callbacks.
                    bannerHandler = null;
                }
            }
        };

        // The fetch runnable is kept as a field so that refreshGoods can remove a pending run
        // before posting a new one.
        delayHandler = new Handler();
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                fetchLiveProducts();
            }
        };

        // Registers this activity as the KeyboardHeightListener, so keyboard changes arrive in
        // onKeyboardChanged.
        KeyboardHeightWatcher.watchKeyboard(this, this);
    }

    /**
     * Builds the capture and streaming chain in this order: camera config, video config, the
     * packer, then the RtmpSender as the view's sender.
     */
    private void initLiveConfig() {

        new NullEffect(this);
        effect = new GrayEffect(this);
        SopCastLog.isOpen(true);
        // The camera opens in portrait with the back-facing lens; the turn-camera button switches
        // lenses later.
        CameraConfiguration.Builder cameraBuilder = new CameraConfiguration.Builder();
        cameraBuilder.setOrientation(CameraConfiguration.Orientation.PORTRAIT);
        cameraBuilder.setFacing(CameraConfiguration.Facing.BACK);
        CameraConfiguration cameraConfiguration = cameraBuilder.build();
        cameraView.setCameraConfiguration(cameraConfiguration);
        // Built with builder defaults; its maxBps and minBps set the range that pushListener keeps
        // the bitrate within.
        videoConfiguration = new VideoConfiguration.Builder().build();
        cameraView.setVideoConfiguration(videoConfiguration);
        cameraView.setCameraOpenListener(new CameraListener() {
            @Override
            public void onOpenFail(int i) {//相机打开失败
                ToastUtils.show(getResources().getString(R.string.mobile_live_camera_open_fail));
            }

            @Override
            public void onCameraChange() {//相机已经切换
                ToastUtils.show(getResources().getString(R.string.mobile_live_camera_switch));
            }

            @Override
            public void onOpenSuccess() {//相机打开成功
                ToastUtils.show(getResources().getString(R.string.mobile_live_camera_open_success));
            }
        });
        // Touch events on the camera view are passed to the detector and the listener returns
        // false, so the view still gets them unconsumed.
        gestureDetector = new GestureDetector(this,new FlingListener());
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // Audio is set to 44100 Hz and 16 bits, and the same values are passed to the sender
        // below.
        RtmpPacker h264Packer = new RtmpPacker();
        h264Packer.initAudioParams(44100, 16, false);
        cameraView.setPacker(h264Packer);

        // Video is sent at 360 by 640.
        pusher = new RtmpSender();
        pusher.setVideoParams(360, 640);
        pusher.setAudioParams(44100, 16, false);
        pusher.setSenderListener(pushListener);
        cameraView.setEffect(effect);
        cameraView.setSender(pusher);
        // A failed start stops the camera view; a successful one only shows a toast.
        cameraView.setLivingStartListener(new CameraLivingView.LivingStartListener() {
            @Override
            public void startError(int i) {
                ToastUtils.show(getResources().getString(R.string.mobile_live_start_fail));
                cameraView.stop();
            }

            @Override
            public void startSuccess() {
                ToastUtils.show(getResources().getString(R.string.mobile_live_start_success));
            }
        });
    }

    /**
     * Receives the push connection and network quality events from the RtmpSender.
     */
    private RtmpSender.OnSenderListener pushListener = new RtmpSender.OnSenderListener() {
        @Override
        public void onPublishFail() {
            ToastUtils.show(getResources().getString(R.string.mobile_live_upload_fail));
            isUploading = false;
        }

        @Override
        public void onNetGood() {
            // The bitrate rises in steps of 50, but only while the result stays at or below
            // videoConfiguration.maxBps. For example, with maxBps = 1000, a bitrate of 900 becomes
            // 950. Right after onConnected, bitrate equals maxBps, so maxBps + 50 is over the limit
            // and nothing rises until a decrease has happened first.
            int bps = bitrate + 50;
            if (bps <= videoConfiguration.maxBps) {
                SopCastLog.d(TAG, "BPS_CHANGE good up 50");
                if (cameraView != null && cameraView.setVideoBps(bps)) {
                    // bitrate is kept in sync only when cameraView.setVideoBps returns true. On
                    // false, the stored value stays unchanged.
                    bitrate = bps;
                }
            } else {
                SopCastLog.d(TAG, "BPS_CHANGE good good good");
            }
            SopCastLog.d(TAG, "Current Bps=" + bitrate);
        }

        @Override
        public void onDisConnected() {
            ToastUtils.show(getResources().getString(R.string.mobile_live_disconnect));
            cameraView.stop();
            isUploading = false;
        }

        @Override
        public void onNetBad() {
            // The bitrate falls in steps of 100, but never below videoConfiguration.minBps. For
            // example, with minBps = 300, a bitrate of 350 would become 250, so it is left as is.
            int bps = bitrate - 100;
            if (bps >= videoConfiguration.minBps) {
                SopCastLog.d(TAG, "BPS_CHANGE bad down 50");
                if (cameraView != null && cameraView.setVideoBps(bps)) {
                    bitrate = bps;
                }
            } else {
                SopCastLog.d(TAG, "BPS_CHANGE bad down 100");
            }
            SopCastLog.d(TAG, "Current Bps=" + bitrate);
        }

        @Override
        public void onConnected() {
            cameraView.start();
            // Streaming starts at the top of the allowed range, so only onNetBad can move the
            // bitrate first.
            bitrate = videoConfiguration.maxBps;
        }

        @Override
        public void onConnecting() {
        }
    };

    /**
     * Loads the goods linked to LiveStore.deviceId. On success it replaces LiveStore's goods and
     * posts a MemberCountUpdater built with the new list to the UI thread; on failure it only
     * logs. The loading dialog is dismissed in both cases.
     */
    private void fetchLiveProducts() {
        ApiClient.getInstance().queryDeviceByDevice(TAG, LiveStore.deviceId, result1 -> ApiClient.getInstance().checkResult(result1, entity -> {
            DialogHelper.getInstance().dismissDialog();
            switch (entity) {
                case SUCCESS:
                    // Reads the list under the "data" key of the response map; each entry is
                    // expected to be a Map of one product.
                    List productList = MapUtils.getList(result1.getResultMap(), "data");
                    List<GoodBean> goodBeans = new ArrayList<>();
                    for (Object obj : productList) {
                        Map map = (Map) obj;
                        // Null entries are skipped, so goodBeans may be shorter than productList.
                        if (map != null) {
                            GoodBean goods = LiveStore.parseGoods(map);
                            goodBeans.add(goods);
                        }
                    }
                    LiveStore.setGoods(goodBeans);
                    // Inside the lambda, this still refers to the activity, which is what
                    // MemberCountUpdater receives.
                    runOnUiThread(new MemberCountUpdater(this, goodBeans));
                    LiveStore.logGoods(TAG);
                    break;
                case FAIL:
                    LogUtils.d(TAG + "获取直播间关联商品失败");
                    break;

            }
        }));
    }

    /**
     * The close button branches on LiveStore.host: "1" asks roomHelper to confirm stopping the
     * live without finishing here, while any other value, empty included, leaves the group and
     * finishes at once.
     */
    private void exitRoomOnClose() {
        if (!TextUtils.isEmpty(LiveStore.host) && LiveStore.host.contentEquals("1")) {
            roomHelper.confirmStopLive(Boolean.FALSE, LiveStore.deviceId);
        } else {
            roomHelper.quitGroup(LiveStore.chatGroupId);
            finish();
        }
    }

    /**
     * Unlike exitRoomOnClose, this leaves the group and finishes whatever LiveStore.host holds.
     */
    private void forceExit() {
        roomHelper.quitGroup(LiveStore.chatGroupId);
        finish();
    }

    /**
     * Debounces goods fetches: any pending fetch is cancelled and a new one is posted 100 ms
     * later, so several calls within 100 ms lead to one fetch. Nothing happens before setupUi has
     * created the handler and runnable.
     */
    private void refreshGoods() {
        if (null != delayHandler && null != delayRunnable) {
            delayHandler.removeCallbacks(delayRunnable);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //延迟100ms获取最新商品信息
                    delayHandler.postDelayed(delayRunnable, 100);
                }
            });
            LogUtils.d(TAG + "商品信息有更新");
        }
    }

    /**
     * Empty input is ignored. Otherwise the sender's nickname, profile and user_id are read from
     * frameManager, and roomHelper packs them with the text into the JSON body that sendMessage
     * sends.
     */
    private void sendText(String content) {
        if (!TextUtils.isEmpty(content)) {
            String name = ProjectContext.frameManager.getString("nickname");
            String avator = ProjectContext.frameManager.getString("profile");
            String uid = ProjectContext.frameManager.getString("user_id");
            String json = roomHelper.buildMessageJson(name, content, avator, uid);
            sendMessage(json, content, avator, name);
        }
    }

    /**
     * Adds a local type-1 row without sending anything. The welcome text gets the room's nickname
     * and a colon in front; any other text goes in unchanged.
     */
    private void addSystemMessage(String content) {
        ChatMessage message = new ChatMessage(1);
        if (content.equals(getString(R.string.welcome_text)))
            message.setContent(LiveStore.nickname + ":" + content);
        else message.setContent(content);
        messages.add(message);
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a loop only when none is running; while one runs, new names are picked up by its next
     * tick.
     */
    private void startBannerLoop() {
        if (null == bannerHandler) {
            bannerHandler = new Handler();
            bannerHandler.post(bannerRunnable);
        }
    }

    /**
     * Connecting is asynchronous; capture starts only when pushListener.onConnected fires.
     */
    private void startPush() {
        LogUtils.d("推流地址pushUrl=" + LiveStore.pushUrl);
        pusher.setAddress(LiveStore.pushUrl);
        ToastUtils.show(getResources().getString(R.string.mobile_live_start_connect_push_client));
        pusher.connect();
    }

    /**
     * Needs roomHelper and delayHandler to exist already, since it joins the chat, queues the
     * goods fetch and schedules the push start.
     */
    @Override
    protected void initData() {

        ImageLoader.loadImage(userIcon, LiveStore.profile);
        shopNameView.setText(LiveStore.nickname);

        // Host "0" joins with the welcome text and "1" joins with the live warning; any other or
        // empty value joins no group, though the steps below still run.
        if (!TextUtils.isEmpty(LiveStore.host) && LiveStore.host.contentEquals("0")) {
            roomHelper.joinGroup();
            addSystemMessage(getString(R.string.welcome_text));
        } else if (!TextUtils.isEmpty(LiveStore.host) && LiveStore.host.contentEquals("1")) {
            roomHelper.joinGroup();
            addSystemMessage(getString(R.string.live_warning));
        }

        roomHelper.favour(LiveStore.chatGroupId);
        roomHelper.listenKeyboardLayout();
        refreshGoods();

        // Waits 1000 ms before connecting the push; onDestroy removes this task if the activity
        // goes away first.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPush();
            }
        }, 1000);

    }

    @Override
    protected void initView() {

        View v_tx_title_bar = ViewFinder.getView(R.id.v_tx_title_bar);
        int statusBarHeight = BaseActivity.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) v_tx_title_bar.getLayoutParams();
        // Sets the top spacer to the status bar height so the content starts below it in the
        // full-screen layout.
        params.height = statusBarHeight;

        cameraView = (CameraLivingView) ViewFinder.getView(R.id.clv_tx_surface);
        rootLayout = (ConstraintLayout) ViewFinder.getView(R.id.cl_tx_live_room);
        userIcon = (ImageView) ViewFinder.getView(R.id.iv_tx_user_icon);
        shopNameView = (TextView) ViewFinder.getView(R.id.tv_tx_shop_name);
        viewersNumView = (TextView) ViewFinder.getView(R.id.tv_tx_viewers_num);
        turnCameraView = (ImageView) ViewFinder.getView(R.id.iv_tx_turn_camera);
        closeView = (ImageView) ViewFinder.getView(R.id.iv_tx_close);
        vipEnterView = (TextView) ViewFinder.getView(R.id.tv_tx_vip_enter);
        msgList = (RecyclerView) ViewFinder.getView(R.id.rv_tx_msg_list);
        reconnectText = (TextView) ViewFinder.getView(R.id.tv_tx_reconnect);
        giftLayout = (RelativeLayout) ViewFinder.getView(R.id.rl_tx_gift);
        giftNumView = (TextView) ViewFinder.getView(R.id.tv_tx_gift_num);
        msgInputLayout = (LinearLayout) ViewFinder.getView(R.id.ll_tx_msg_et);
        msgEdit = (EditText) ViewFinder.getView(R.id.et_tx_msg);
        shareView = (ImageView) ViewFinder.getView(R.id.iv_tx_share);
        horizonMsgLayout = (RelativeLayout) ViewFinder.getView(R.id.rl_tx_horizon_msg);
        horizonMsgInputLayout = (LinearLayout) ViewFinder.getView(R.id.ll_tx_et_horizon_msg);
        horizonMsgEdit = (EditText) ViewFinder.getView(R.id.et_tx_send_msg);
        sendMsgView = (TextView) ViewFinder.getView(R.id.tv_tx_send_msg);

        // Must follow the lookups above, since setupUi and initLiveConfig use the bound views.
        setupUi();
    }

    @Override
    protected int getLayoutResId() {

        // Creating roomHelper here makes it available before the view and data setup that use it.
        roomHelper = new LiveRoomHandler(this);
        return R.layout.activity_tx_live_room;
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        //设置状态栏颜色
        setStatusBarColor(R.color.transparent);
        //设置底部导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        //设置全屏
        ScreenUtils.setFullScreen(this);
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();
        // Marks the start of the back-press grace period checked in onKeyDown.
        startTime = System.currentTimeMillis();
        LiveStore.loadFromIntent(getIntent());
        LiveStore.logState(TAG);
        // Comes after loadFromIntent because the conversation needs LiveStore.chatGroupId.
        initConversation();
    }

    /**
     * Sends json as a single text element to the group. On success it adds a type-2 row built from
     * the arguments, clears both input fields and scrolls to the last message. On failure it
     * reacts only to the codes listed in onError.
     */
    public void sendMessage(String json, String content, String avator, String name) {
        AndroidUtils.hideKeyboard(this);
        final TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(json);
        // A non-zero return from addElement means the element was not added, so nothing is sent.
        if (message.addElement(elem) != 0) {
            Log.e(TAG, "addElement failed");
            return;
        }
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {

            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.e(TAG, "SendMsg ok");
                String userId = ProjectContext.frameManager.getString("user_id");
                ChatMessage msg = new ChatMessage(2);
                msg.setPlaceholder(json);
                msg.setNameColor(content);
                msg.setLevel(avator);
                msg.setIcon(name);
                msg.setMessageType(0);
                msg.setUserId(userId);
                // Skips the list change once the activity is finishing; the input fields are
                // cleared either way.
                if (!isFinishing()) {
                    // Text containing the entry phrase is passed to msgAdapter.dispatchEvent with
                    // type 1 instead of being added as a chat row.
                    if (content.contains("进入直播间")) {
                        msgAdapter.dispatchEvent("（你自己）", 1);
                    } else {
                        messages.add(msg);
                        msgAdapter.notifyDataSetChanged();
                    }
                }
                horizonMsgEdit.setText("");
                msgEdit.setText("");
                //滚到消息底部
                msgList.scrollToPosition(msgAdapter.getItemCount() - 1);
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "send message failed. code: "
                        + code + " errmsg: " + desc);
                // Code 6014 calls fetchUserSig, and codes 10010 and 10007 show the same
                // join-failed dialog; any other code is only logged.
                switch (code) {
                    case 6014:
                        fetchUserSig();
                        break;
                    case 10010:
                        roomHelper.showMessageDialog(getResources().getString(R.string.chat_room_join_failed)
                                , getResources().getString(R.string.err_text));
                        break;
                    case 10007:
                        roomHelper.showMessageDialog(getResources().getString(R.string.chat_room_join_failed)
                                , getResources().getString(R.string.err_text));
                        break;
                }
            }

        });

    }

    /**
     * Handles the chat login result: "LOGIN_ERR" shows a dialog and "LOGIN_SUCC" enters the live
     * room through roomHelper.
     */
    @Override
    public void onTaskResult(NetEntity response) {
        super.onTaskResult(response);
        if ("LOGIN_ERR".equals(response.getTaskId())) {
            roomHelper.showMessageDialog(getResources().getString(R.string.login_err), getResources().getString(R.string.im_logout));
        } else if ("LOGIN_SUCC".equals(response.getTaskId())) {
            roomHelper.enterLiveRoom();
        }
    }

    /**
     * Request 101 is the code given to GiftListDialog; its result 10 triggers a goods refresh and
     * 11 shows a toast. Other requests act only on RESULT_OK (-1).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            switch (resultCode) {
                case 10:
                    refreshGoods();
                    break;

                case 11:
                    Toast.makeText(this, getResources().getString(R.string.gift_refresh_fail), Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            if (resultCode == -1) {

                if (requestCode == 200) {
                    // A picked image is opened in FullScreenActivity with request 300; returning
                    // from there with RESULT_OK opens the picker again with request 200.
                    Uri uri = data.getData();
                    if (null == uri) {
                        LogUtils.d("手机直播间onActivityResult: Uri为null");
                        return;
                    }
                    Intent fullScreenIntent = new Intent(this, FullScreenActivity.class).putExtra("intent_string", uri.toString());
                    startActivityForResult(fullScreenIntent, 300);
                } else if (requestCode == 300) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
                    startActivityForResult(intent, 200);
                }

            }
        }
    }

    /**
     * Dispatches by view id; ids not matched below are ignored.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_tx_turn_camera) {
            cameraView.switchCamera();

        } else if (i == R.id.iv_tx_close) {
            exitRoomOnClose();

        } else if (i == R.id.tv_tx_reconnect) {
            ViewFinder.setVisible(R.id.tv_tx_reconnect, false);

        } else if (i == R.id.tv_tx_send_msg) {
            sendText(horizonMsgEdit.getText().toString());

        } else if (i == R.id.iv_tx_clear_msg) {
            // hide or show msg area
            if (!isMsgHidden) {
                // Hiding empties the message list; showing again brings back only messages that
                // arrive afterwards.
                messages.clear();
                isMsgHidden = true;
                ViewFinder.setVisible(R.id.rv_tx_msg_list, false);
                ViewFinder.setVisible(R.id.ll_tx_msg_et, false);
            } else {
                isMsgHidden = false;
                ViewFinder.setVisible(R.id.rv_tx_msg_list, true);
                ViewFinder.setVisible(R.id.ll_tx_msg_et, true);
            }

        } else if (i == R.id.iv_tx_share) {
            // Share data is loaded by roomHelper for the current LiveStore.deviceId.
            roomHelper.loadShareInfo(LiveStore.deviceId);

        } else if (i == R.id.rl_tx_gift) {
            // The dialog is created with request code 101, matching onActivityResult. Cancelling
            // it clears isInBackground and restarts the banner loop on the UI thread.
            giftDialog = new GiftListDialog(this, 101, 1,
                    new GiftListDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            Log.e(TAG, "触发商品Dialog消失接口");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isInBackground = false;
                                    startBannerLoop();
                                }
                            });
                        }
                    }, new GiftAdapter.GiftSelectListener() {
                @Override
                public void onGiftSelected(int goodID, int isExpland) {

                    // Sends the selected good's id and its isExpland flag for the chat group; the
                    // reply handler dismisses the dialog, calls stopPlayback and logs the outcome.
                    ApiClient.getInstance().setChatTip(TAG, LiveStore.chatGroupId,
                            goodID, isExpland, result -> ApiClient.getInstance().checkResult(result, entity -> {
                                DialogHelper.getInstance().dismissDialog();
                                stopPlayback();
                                switch (entity) {
                                    case SUCCESS:
                                        LogUtils.d(TAG + "上传商品讲解信息成功");
                                        break;
                                    case FAIL:
                                        LogUtils.d(TAG + "上传商品讲解信息失败");
                                        break;
                                }
                            }));
                    Log.e(TAG, "goodId= " + goodID + " isExplain=" + isExpland);

                }
            });
            // Called before show so that a running banner loop stops while the dialog covers the
            // screen.
            markPaused();
            giftDialog.show();

        }
    }

    public void attentionDialogClick(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TIMManager.getInstance().removeMessageListener(roomHelper.messageListener);
        // Passing null removes every pending callback, including the delayed push start and any
        // queued goods fetch.
        delayHandler.removeCallbacksAndMessages(null);
        if (bannerHandler != null) bannerHandler.removeCallbacks(bannerRunnable);
        cameraView.stop();
        cameraView.release();
    }

    /**
     * Back is handled only after two seconds have passed since initIntentData.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For example, a press 1500 ms after start returns false without calling super, so
                // it is not consumed here; a press at 2500 ms leaves the group and finishes.
                if (System.currentTimeMillis() - startTime > 2000) {
                    forceExit();
                    return true;
                }
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume, this pauses and restarts the banner loop as the activity leaves
        // and returns to the foreground.
        markPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message listener is registered again on every resume and removed in onDestroy.
        addImListener();
        // The flag is cleared before the restart, so the new loop's first tick can show a queued
        // name.
        isInBackground = false;
        startBannerLoop();
    }

    /**
     * Camera preview follows the visible lifecycle: resumed in onStart and paused in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        cameraView.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cameraView.pause();
    }

    /**
     * The message-list ratio is changed only when the window is both full screen and landscape;
     * other cases leave the layout params as they are.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isLandscape = ScreenUtils.isLandscape(this);
        ConstraintLayout.LayoutParams layoutMsgList = (ConstraintLayout.LayoutParams) msgList.getLayoutParams();
        boolean isFullScreen = ScreenUtils.isFullScreen(this);
        if (isFullScreen && isLandscape) {
            layoutMsgList.dimensionRatio = "w,0.90";
        }
    }

    @Override
    public void onMessageClick(String userId) {

    }

    /**
     * Type 1 puts the name at the front of the queue even if it is already there, so it shows
     * next. Type 0 appends it only if absent. Either way the banner loop is started if it is
     * stopped.
     */
    @Override
    public void onMessageEvent(String name, int type) {
        if (type == 1) {
            LiveStore.idList.add(0, name);
            startBannerLoop();
        } else if (type == 0) {
            if (!LiveStore.idList.contains(name)) {
                LiveStore.idList.add(name);
            }
            startBannerLoop();
        }
    }

    @Override
    public void onKeyboardChanged(int keyboardHeight, boolean isVisible) {

        // While the keyboard is up, the bottom input row is swapped for the horizontal input
        // layout, which takes focus; when it closes, the bottom row comes back.
        if (isVisible) {
            msgInputLayout.setVisibility(View.GONE);
            horizonMsgLayout.setVisibility(View.VISIBLE);
            horizonMsgInputLayout.setFocusable(true);
            horizonMsgInputLayout.requestFocus();

        } else {
            msgInputLayout.setVisibility(View.VISIBLE);
            horizonMsgLayout.setVisibility(View.GONE);

        }

        // Runs on every keyboard change, starting a banner loop only when none is running.
        startBannerLoop();
    }

    /**
     * Detects horizontal flings on the camera view and only shows a toast for the direction.
     */
    public class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance is in pixels between the down and up events, and velocity is in pixels per
         * second.
         */
        private static final int FLING_MIN_DISTANCE = 100;
        private static final int FLING_MIN_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            // For example, a swipe from x = 500 to x = 350 with velocityX = -800 moves 150 px left
            // at more than 200 px/s, so it shows "Fling Left".
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                Toast.makeText(TXLiveRoomActivity.this, "Fling Left", Toast.LENGTH_SHORT).show();
            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                Toast.makeText(TXLiveRoomActivity.this, "Fling Right", Toast.LENGTH_SHORT).show();
            }
            // The result of the base class is returned, so the listener never reports the fling as
            // handled on its own.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
