/*
 * Drives the live-room screen for LiveRoomActivity, reading and changing that activity's public
 * views and flags directly. Chat runs through the Tencent IM group: applyJoinGroup leads to
 * enterRoom, which broadcasts an entry notice, and messageListener turns incoming JSON text into
 * chat rows or viewer-count refreshes. Feeding runs as a loop: fetchLiveFeed reads the device's
 * feed schedule, picks one slot to remind about, and arms Timers. Those Timers post to
 * refreshHandler, which refetches the schedule, or to fingerHandler, which shows the finger
 * button. Sharing, stopping the stream and the finish page use ApiClient requests whose results
 * land in fields (the share strings, dataMap) that onClick and openFinishPage read later.
 */
package com.selvomex.live.liveroom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.ClickThrottle;
import com.welnetra.common.util.DensityUtils;
import com.welnetra.common.util.DialogHelper;
import com.norbenia.projectframe.util.ScreenUtils;
import com.selvomex.live.R;
import com.selvomex.live.LiveStore;
import com.selvomex.live.activity.LiveFinishActivity;
import com.selvomex.live.activity.LiveRoomActivity;
import com.selvomex.live.bean.ChatMessage;
import com.selvomex.live.bean.LiveResultData;
import com.selvomex.live.dialog.MessageDialog;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the share sheet's four options; the timers it arms are
 * stopped only through cancelStartTimer and cancelFeedTimer.
 */
public class LiveRoomController implements View.OnClickListener {

    private final LiveRoomActivity activity;

    public LiveRoomController(LiveRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * One JSON object reused by buildEnterMessage; each call overwrites the same four keys before
     * serialising, so the returned string reflects only that call's values.
     */
    private JSONObject userInfoJson = new JSONObject();

    /**
     * The two reminder lines built by showFeedReminder and handed to both scrolling feed texts;
     * cleared before each refill.
     */
    private List<String> feedTips = new ArrayList<>();

    /**
     * startTimer brings up the finger prompt for a reached slot, and feedTimer triggers the next
     * refetch of the schedule. A new Timer is made for each schedule because a cancelled Timer
     * accepts no new tasks.
     */
    private Timer startTimer;
    private TimerTask startTimerTask;
    private Timer feedTimer;
    private TimerTask feedTimerTask;
    private long lastTriggerTime;

    /**
     * Both are checked together before stopFingerAnimation is called, because that method needs
     * both non-null and sets them back to null.
     */
    private AnimationSet fingerAnimationSet;
    private TranslateAnimation fingerTranslateAnimation;

    /**
     * Kept so that showTipDialog can dismiss the previous tip before showing a new one.
     */
    private MessageDialog tipDialog;

    /**
     * Recreated by every showShareDialog call; onClick dismisses whichever instance is current.
     */
    public Dialog shareDialog;
    /**
     * The "data" map of a successful endLiveStream response, packed into the finish-page intent by
     * openFinishPage.
     */
    private Map<String, Object> dataMap;

    /**
     * Filled from the share-info response in shareLive and read by onClick. Both WeChat options
     * need all four values non-null, while copying the link needs only the URL.
     */
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private String shareImage;

    private ViewTreeObserver rootObserver;
    private ViewTreeObserver contentObserver;

    private ClipboardManager clipboardManager;
    /**
     * The platform chosen by shareWeb from its share-way string.
     */
    private SHARE_MEDIA shareMedia;

    /**
     * Trigger times, as HH:mm strings, of the switched-on slots in server order; rebuilt on every
     * successful fetch.
     */
    private ArrayList<String> triggerTimes = new ArrayList<>();
    /**
     * Portion count, as a string, of the slot last chosen for a reminder. fingerHandler shows the
     * finger only when this value isn't "0".
     */
    public String remainWeight = "0";
    public ArrayList<Bitmap> bitmapList;

    /**
     * Shows the group member count as the viewer total in both the normal and the full-screen
     * label. On error both labels keep their last value.
     */
    TIMValueCallBack<List<TIMGroupMemberInfo>> memberCountCallback = new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
            // For example, 12 members give the text "12人观看".
            int size = timGroupMemberInfos.size();
            activity.viewersNum.setText(size + "人观看");
            activity.fullViewersNum.setText(size + "人观看");
        }
    };

    /**
     * Asks for confirmation before ending the stream. Only the right-hand button acts, and
     * stopLive runs unless ClickThrottle.isWithinInterval(800) returns true.
     */
    public void confirmStopLive(Boolean visibility, String deviceId) {
        DialogHelper.getInstance().showConfirmMessage(activity,
                activity.getResources().getString(R.string.close_live),
                activity.getResources().getString(R.string.setting_sign_out_cancel),
                activity.getResources().getString(R.string.setting_sign_out_sure),
                visibility, buttonType -> {
                    if (buttonType == DialogHelper.ButtonType.RIGHT) {
                        if (ClickThrottle.isWithinInterval(800))
                            return;

                        stopLive(deviceId);
                    }
                });
    }

    /**
     * Reads every message of each batch. Text elements carry the JSON built by
     * buildEnterMessage (userName, content, icon, userId). A group system element may report that
     * the group was deleted. Returning false leaves the batch unconsumed for other listeners.
     */
    public TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {

            list.get(0).getConversation();

            // Handles each element of each message in order; element types other than text and
            // group-system are passed over.
            for (TIMMessage timMessage : list) {
            for (int i = 0; i < timMessage.getElementCount(); i++) {
                TIMElem timElem = timMessage.getElement(i);
                TIMElemType elemType = timElem.getType();
                if (elemType == TIMElemType.Text) {
                    // In clear mode text elements are skipped entirely, including the list
                    // scrolling below.
                    if (activity.isClearMode)
                        continue;

                    TIMTextElem textElem = (TIMTextElem) timElem;
                    String msg = textElem.getText();
                    try {
                        // If parsing fails, the JSONException is printed and this element produces
                        // nothing apart from the scroll below.
                        HashMap<String, Object> user_map = JsonUtil.parseMap(msg);
                        String userName = (String) user_map.get("userName");
                        String content = (String) user_map.get("content");
                        LogUtils.debug("TIMMessageListener: i=" + i + ", userName=" + userName + ", content=" + content);
                        // An entry notice, whose content is the text enterRoom sends, refreshes
                        // the viewer count and goes to the adapter's dispatchEvent instead of
                        // becoming a chat row.
                        if (!TextUtils.isEmpty(content) && content != null && content.contains("进入直播间")) {
                            LogUtils.debug("获取群成员数量");
                            loadGroupMembers();
                            if (!activity.isDestroyed()) {
                                activity.msgAdapter.dispatchEvent(userName, 0);
                            }
                        } else {
                            String icon = (String) user_map.get("icon");
                            String userId = (String) user_map.get("userId");
                            // Any other text becomes a chat row; a key missing from the JSON
                            // leaves its field null.
                            ChatMessage message = new ChatMessage(2);
                            message.setUserName(userName);
                            message.setContent(content);
                            message.setAvatarUrl(icon);
                            message.setMessageType(1);
                            message.setUserId(userId);

                            // Rows are added and the adapter notified only while the activity
                            // isn't destroyed.
                            if (!activity.isDestroyed()) {
                                activity.messages.add(message);
                                activity.msgAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs for every text element, entry notices included, after the list has been
                    // updated. The inputs are left alone: the viewer may be typing.
                    activity.msgList.scrollToPosition(activity.msgAdapter.getItemCount() - 1);
                    activity.screenMsgList.scrollToPosition(activity.msgAdapter.getItemCount() - 1);
                } else if (elemType == TIMElemType.GroupSystem) {
                    //群系统消息
                    TIMGroupSystemElem e = (TIMGroupSystemElem) timElem;
                    // Has an effect only for a delete-group notice about the current chat group;
                    // see onGroupDeleted.
                    onGroupDeleted(e);
                }
            }
            }
            return false;
        }
    };

    /**
     * Keeps at most one tip on screen: a tip that is still showing is dismissed and replaced by a
     * new MessageDialog.
     */
    public void showTipDialog(String title, String message) {
        if (tipDialog != null && tipDialog.isShowing())
            tipDialog.dismiss();

        tipDialog = new MessageDialog(activity, title, message);
        tipDialog.show();
    }

    /**
     * Leaves the chat group. Both outcomes are only logged, so nothing on screen changes.
     */
    public void quitChatGroup(String groupID) {
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e("LiveRoomActivity", i + "quit group Error =" + s);
            }

            @Override
            public void onSuccess() {
                Log.e("LiveRoomActivity", "quit group succ");
            }
        };
        TIMGroupManager.getInstance().quitGroup(groupID, callBack);
    }

    /**
     * Builds a new bottom share sheet on every call. Its four options route to this controller's
     * onClick, which reads the share fields set by shareLive.
     */
    public void showShareDialog() {
        shareDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View selectView = inflater.inflate(R.layout.select_share_live, null);
        shareDialog.setContentView(selectView);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) selectView.getLayoutParams();
        // The sheet is as wide as the screen minus 1dp; for example, 1080px at density 3 gives
        // 1077px. The width is applied when the params are set back on the view.
        lp.width = activity.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(activity, 1.0F);

        shareDialog.findViewById(R.id.ll_weChat).setOnClickListener(this);
        shareDialog.findViewById(R.id.ll_friend).setOnClickListener(this);
        shareDialog.findViewById(R.id.ll_link).setOnClickListener(this);
        shareDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);

        selectView.setLayoutParams(lp);
        // Tapping outside the sheet closes it without a choice.
        shareDialog.setCanceledOnTouchOutside(true);

        Window selectWindow = shareDialog.getWindow();
        selectWindow.setGravity(Gravity.BOTTOM);
        selectWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        shareDialog.show();
    }

    /**
     * Keeps the message input above the soft keyboard by listening to global layouts of the video
     * layout in full screen, or of the room layout otherwise. The branch depends on isFullScreen
     * at the moment of the call, and each call adds a further listener.
     */
    public void listenKeyboardLayout() {
        if (activity.isFullScreen) {
            final int bottom = ScreenUtils.dp2px(activity, 5.0F);
            rootObserver = activity.videoPlayLayout.getViewTreeObserver();
            rootObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    int screenHeight = activity.videoPlayLayout.getRootView().getHeight();
                    // Keyboard height is the part of the root that the visible frame leaves
                    // uncovered at the bottom, and the keyboard counts as open only above a third
                    // of the root height. Example: root 2400px with frame bottom 1500px gives
                    // 900px, which exceeds 800px, so the input rises by 900px plus 5dp.
                    int keyboardHeight = screenHeight - r.bottom;
                    boolean isKeyboardShow = keyboardHeight > screenHeight / 3;
                    if (isKeyboardShow) {
                        // A duration of 0 makes the input jump together with the keyboard; the
                        // return to 0 uses the default animation.
                        activity.fullScreenInputLayout.animate().translationY(-keyboardHeight - bottom)
                                .setDuration(0)
                                .start();
                    } else {
                        activity.fullScreenInputLayout.animate().translationY(0).start();
                    }
                }
            });
        } else {
            final int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
            contentObserver = activity.roomLayout.getViewTreeObserver();
            contentObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    int screenHeight = activity.roomLayout.getRootView().getHeight();
                    int keyboardHeight = screenHeight - r.bottom;
                    boolean isKeyboardShow = keyboardHeight > screenHeight / 3;
                    if (isKeyboardShow) {
                        // In portrait the lift is reduced by the status bar height; for example, a
                        // 900px keyboard with a 75px status bar lifts the input by 825px.
                        // Landscape uses the full keyboard height.
                        if (activity.isPortrait)
                            activity.msgInputLayout.animate().translationY(-keyboardHeight + statusBarHeight)
                                    .setDuration(0)
                                    .start();
                        else {
                            activity.msgInputLayout.animate().translationY(-keyboardHeight)
                                    .setDuration(0)
                                    .start();
                        }
                    } else {
                        activity.msgInputLayout.animate().translationY(0).start();
                    }
                }
            });
        }
    }

    /**
     * Parses a full local timestamp. Because a ParsePosition is passed, text that doesn't match
     * returns null instead of throwing.
     */
    private static Date parseDateTime(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition position = new ParsePosition(0);
        return format.parse(dateString, position);
    }

    /**
     * Arms a one-shot daemon Timer for today at triggerTime (HH:mm). Its task posts message 1 to
     * fingerHandler, so the UI work runs on that handler's looper. A time already past runs at
     * once, which is how a reached slot shows the finger immediately. The fields keep only this
     * newest timer, the one that cancelStartTimer stops.
     */
    private void scheduleFingerAt(String triggerTime) {
        startTimerTask = new TimerTask() {
            public void run() {
                fingerHandler.sendEmptyMessage(1);
            }
        };
        startTimer = new Timer(true);
        // Example: "12:00" becomes today's date followed by " 12:00:00".
        String reservedStamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + triggerTime + ":00";
        startTimer.schedule(startTimerTask, parseDateTime(reservedStamp));
    }

    /**
     * Schedules a refetch at the first listed trigger time that is later than now, walking in list
     * order and stopping at the first match. If no time remains today, nothing is scheduled and
     * the refresh loop waits until fetchLiveFeed runs again.
     */
    private void scheduleNextFeed(ArrayList<String> triggerTimes) {
        Calendar calendar = Calendar.getInstance();
        // Hour, minute and second are joined as plain numbers (for example 9:5:30) and parsed with
        // the same HH:mm:ss pattern as the trigger times, so both sides compare as times of day.
        long currentHMS = DateUtils.parse(calendar.get(Calendar.HOUR_OF_DAY)
                + ":" + calendar.get(Calendar.MINUTE)
                + ":" + calendar.get(Calendar.SECOND), "HH:mm:ss");
        for (int i = 0; i < triggerTimes.size(); ++i) {
            String triggerTime = triggerTimes.get(i);
            long triggerTimeL = DateUtils.parse(triggerTime + ":00", "HH:mm:ss");
            // Example: with 08:00, 12:00 and 18:00 at 13:30, 12:00:00 isn't later but 18:00:00 is,
            // so the refetch is set for 18:00 today.
            if (triggerTimeL > currentHMS) {
                feedTimerTask = new TimerTask() {
                    public void run() {
                        refreshHandler.sendEmptyMessage(1);
                    }
                };
                feedTimer = new Timer(true);
                String reservedStamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + triggerTime + ":00";
                feedTimer.schedule(feedTimerTask, parseDateTime(reservedStamp));
                break;
            }
        }
    }

    /**
     * Shows the reminder for the slot at index and returns true only when its remain_weight isn't
     * "0". A missing value concatenates to "null", which also counts as remaining. Callers end
     * their walk when this returns true.
     */
    private boolean tryFeedAtIndex(List<Map<String, Object>> feedList, int index, String triggerTime) {
        if (!(feedList.get(index).get("remain_weight") + "").equals("0")) {
            String id = feedList.get(index).get("id") + "";
            remainWeight = feedList.get(index).get("remain_weight") + ""; //剩余重量
            showFeedReminder(triggerTime, remainWeight);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Receives the feed timer's message 1 and refetches the schedule one second later, so the new
     * slot states come from the server after the trigger. The delayed runnable goes through
     * fingerHandler's queue; other message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    fingerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchLiveFeed();
                        }
                    }, 1000);
            }
        }
    };

    /**
     * Receives the start timer's message 1. When the chosen slot still has portions, it swaps the
     * reminder texts for the finger buttons in both layouts and tells the player to show its
     * finger; the full-screen finger container is revealed only in full screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler fingerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!remainWeight.equals("0")) {
                        activity.feedText.setVisibility(View.GONE);
                        activity.screenFeedText.setVisibility(View.GONE);

                        activity.fingerButton.setVisibility(View.VISIBLE);
                        activity.screenFingerButton.setVisibility(View.VISIBLE);
                        activity.player.setShowFinger(true);

                        if (activity.isFullScreen) {
                            activity.visibilityHelper.setVisible(R.id.fl_screen_finger, true);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 显示投喂文字提示
     */
    private void showFeedTips(List<String> tips) {
        // LiveStore.feeds is "0" after fetchLiveFeed received an empty schedule, so no tips scroll
        // in that case.
        if (LiveStore.feeds.equals("0")) {
            return;
        }

        activity.feedText.start(tips);
        activity.screenFeedText.start(tips);
    }

    /**
     * Reports the share outcome with a long toast; the error case appends the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(activity, "分享成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(activity, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(activity, "取消了分享", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Ends the stream with two independent requests sent together: updateCommodities with
     * LiveStore.deviceId, and endLiveStream with the given id. Either response dismisses the
     * loading dialog. Only endLiveStream's success stores dataMap and opens the finish page in
     * host mode. An empty id does nothing.
     */
    public void stopLive(String deviceId) {
        if (TextUtils.isEmpty(deviceId))
            return;

        DialogHelper.getInstance().showLoadingDialog(activity);
        ApiClient.getInstance().updateCommodities("stopLive", LiveStore.deviceId, null, entity ->
                ApiClient.getInstance().deliverResult(entity, httpResult -> {
                    DialogHelper.getInstance().dismissDialog();
                    switch (httpResult) {
                        case SUCCESS:
                            break;
                    }
                }));

        ApiClient.getInstance().endLiveStream("stopLive", deviceId, entity ->
                ApiClient.getInstance().deliverResult(entity, httpResult -> {
                    DialogHelper.getInstance().dismissDialog();
                    switch (httpResult) {
                        case SUCCESS:
                            // Set before openFinishPage runs, because that method packs dataMap
                            // into the intent.
                            dataMap = MapUtils.getMap(entity.getResultMap(), "data");
                            openFinishPage(true, deviceId, LiveStore.nickname);
                            break;

                        case FAIL:
                            activity.showToast(httpResult.getMessage());
                            break;
                    }
                }));
    }

    /**
     * Announces the current user to the group with the JSON from buildEnterMessage. Other clients'
     * messageListener recognise its content text and refresh their own counts, and
     * loadGroupMembers refreshes the count on this screen.
     */
    public void enterRoom() {
        String userName = ProjectContext.frameManager.getString("nickname");
        String content = "进入直播间";
        String icon = ProjectContext.frameManager.getString("profile");
        String userId = ProjectContext.frameManager.getString("user_id");
        String userInfo = buildEnterMessage(userName, content, icon, userId);
        activity.sendTextMessage(userInfo, content, icon, userName);
        loadGroupMembers();
    }

    /**
     * Joins LiveStore.chatGroupId and, on success, announces the entry through enterRoom. Error
     * code 6014 leads to activity.fetchUserSig and 10010 to a tip dialog; any other code is only
     * logged.
     */
    public void applyJoinGroup() {
        TIMGroupManager.getInstance().applyJoinGroup(LiveStore.chatGroupId, "some reason", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("LiveRoomActivity", "applyJoinGroup err code = " + code + ", desc = " + desc);
                switch (code) {
                    case 6014:
                        activity.fetchUserSig();
                        break;
                    case 10010:
                        showTipDialog(activity.getResources().getString(R.string.chat_room_join_failed),
                                activity.getResources().getString(R.string.err_text));
                        break;
                }
            }

            @Override
            public void onSuccess() {
                Log.e("LiveRoomActivity", "applyJoinGroup success");
                enterRoom();
            }
        });
    }

    /**
     * Requests the member list of the current group; memberCountCallback turns its size into the
     * viewer labels.
     */
    public void loadGroupMembers() {
        TIMGroupManager.getInstance().getGroupMembers(LiveStore.chatGroupId,
                memberCountCallback);
    }

    /**
     * Serialises the four values into the JSON shape that messageListener reads. If a put throws,
     * the literal "{}" is returned instead.
     */
    public String buildEnterMessage(String userName, String content, String icon, String userId) {
        String userInfo;
        try {
            userInfoJson.put("userName", userName);
            userInfoJson.put("content", content);
            userInfoJson.put("icon", icon);
            userInfoJson.put("userId", userId);
            userInfo = userInfoJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            userInfo = "{}";
        }

        return userInfo;
    }

    /**
     * Fetches the title, description, URL and image for sharing, stores them in the share fields
     * and opens the sheet. A failed request only closes the loading dialog, and an empty deviceId
     * shows a toast instead.
     */
    public void shareLive(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DialogHelper.getInstance().showLoadingDialog(activity);
            ApiClient.getInstance().fetchLockStatus("liveFeed", deviceId, entity ->
                    ApiClient.getInstance().deliverResult(entity, httpResult -> {
                        DialogHelper.getInstance().dismissDialog();
                        switch (httpResult) {
                            case SUCCESS:
                                shareTitle = MapUtils.getString(entity.getResultMap(), "title");
                                shareDesc = MapUtils.getString(entity.getResultMap(), "desc");
                                shareUrl = MapUtils.getString(entity.getResultMap(), "url");
                                shareImage = MapUtils.getString(entity.getResultMap(), "image");
                                LogUtils.debug("获取分享信息：deviceId=" + deviceId +
                                        "\ntitle=" + shareTitle +
                                        "\ndesc=" + shareDesc +
                                        "\nurl=" + shareUrl +
                                        "\nimage=" + shareImage);
                                showShareDialog();
                                break;
                        }
                    }));
        } else {
            ToastUtils.showToast("设备ID不能为空");
        }
    }

    /**
     * 点赞
     */
    public void favourLive(String deviceId, String userId) {
        // Sends a like for the device and user; the result isn't acted on beyond the switch.
        ApiClient.getInstance().shareWithUser("favour", deviceId, userId, entity ->
                ApiClient.getInstance().deliverResult(entity, httpResult -> {
                    switch (httpResult) {
                        case SUCCESS:
                            break;
                    }
                }));
    }

    /**
     * 点赞
     */
    public void favourLiveSimple(String deviceId) {
        // Sends a like with only the device id; the result isn't acted on.
        ApiClient.getInstance().queryChatGroup("favour", deviceId, entity ->
                ApiClient.getInstance().deliverResult(entity, httpResult -> {
                    switch (httpResult) {
                        case SUCCESS:
                            break;
                    }
                }));
    }

    /**
     * 投喂功能
     */
    public void fetchLiveFeed() {
        // Loads the feed schedule for LiveStore.deviceId and rebuilds the feed UI from it. The
        // feed icons follow whether the list is empty: the normal ones only outside full screen,
        // and none in clear mode. A non-empty list resets both timers, schedules the next refetch
        // and picks one slot to remind about. When that refetch fires, refreshHandler calls this
        // method again, which keeps the cycle going.
        ApiClient.getInstance().startDeviceSwitch("liveFeed", LiveStore.deviceId, entity ->
                ApiClient.getInstance().deliverResult(entity, httpResult -> {
                    switch (httpResult) {
                        case SUCCESS:
                            List<Map<String, Object>> feedList = MapUtils.getList(entity.getResultMap(), "data");
                            if (!activity.isFullScreen && !activity.isClearMode) {
                                activity.visibilityHelper.setVisible(R.id.iv_feed, feedList.size() != 0);
                                activity.visibilityHelper.setVisible(R.id.iv_Pet_feeding, feedList.size() != 0);
                            }

                            if (!activity.isClearMode) {
                                activity.visibilityHelper.setVisible(R.id.iv_screen_feed, feedList.size() != 0);
                            }
                            activity.player.setFeeds(feedList.size() != 0);

                            // An empty schedule hides every feed prompt and sets LiveStore.feeds
                            // to "0", the value that showFeedTips and showFeedReminder read.
                            if (feedList.size() == 0) {
                                LiveStore.feeds = "0";
                                activity.feedText.setVisibility(View.GONE);
                                activity.screenFeedText.setVisibility(View.GONE);

                                activity.fingerButton.setVisibility(View.GONE);
                                activity.screenFingerButton.setVisibility(View.GONE);

                                activity.visibilityHelper.setVisible(R.id.tv_feed_text, false);
                                // The animation fields serve as the guard both for stopping the
                                // finger and for cancelling the start timer here.
                                if (fingerTranslateAnimation != null && fingerAnimationSet != null) {
                                    stopFingerAnimation(activity.fingerButton);
                                    cancelStartTimer();
                                }
                                return;
                            }

                            // Both timers are cancelled before rescheduling, so only the slots
                            // chosen from this response end up armed.
                            LiveStore.feeds = feedList.size() + "";
                            triggerTimes.clear();
                            cancelFeedTimer();
                            cancelStartTimer();
                            // Only slots whose switch isn't "0" take part in scheduling.
                            for (int i = 0; i < feedList.size(); i++) {
                                String switchS = feedList.get(i).get("switch") + "";
                                if (!switchS.equals("0")) {
                                    String trigger_time = (String) feedList.get(i).get("trigger_time");
                                    triggerTimes.add(trigger_time);
                                }
                            }
                            scheduleNextFeed(triggerTimes);

                            // A single slot gets a reminder when it is switched on and still has
                            // portions.
                            if (feedList.size() == 1) {
                                String switchS = feedList.get(0).get("switch") + "";
                                if (!switchS.equals("0")) {
                                    String remainWeightS = feedList.get(0).get("remain_weight") + "";
                                    if (!remainWeightS.equals("0")) {
                                        String trigger_time = (String) feedList.get(0).get("trigger_time");
                                        remainWeight = feedList.get(0).get("remain_weight") + ""; //剩余重量
                                        String id = feedList.get(0).get("id") + "";
                                        showFeedReminder(trigger_time, remainWeight);
                                    }
                                }
                            } else {
                                // With several slots, now is taken to the minute and each
                                // switched-on slot is compared with it in list order.
                                Calendar calendar = Calendar.getInstance();
                                long currentHMS = DateUtils.parse((calendar.get(Calendar.HOUR_OF_DAY))
                                        + ":" + calendar.get(Calendar.MINUTE), "HH:mm");

                                // Example at 13:30 with 08:00, 12:00 and 18:00 switched on: 08:00
                                // is earlier and isn't last, so nothing happens; 12:00 is handled
                                // the same way. 18:00 is later and the previous slot, 12:00, has
                                // passed, so 12:00 gets the reminder if it has portions, otherwise
                                // 18:00, and the walk stops.
                                for (int i = 0; i < feedList.size(); i++) {
                                    String switchS = feedList.get(i).get("switch") + "";
                                    if (!switchS.equals("0")) {
                                        String trigger_time = (String) feedList.get(i).get("trigger_time");
                                        long triggerTimeL = DateUtils.parse(trigger_time, "HH:mm");
                                        lastTriggerTime = triggerTimeL;
                                        // The first slot counts only if it is due now or later,
                                        // and it ends the walk only when it has portions.
                                        if (i == 0) {
                                            if (triggerTimeL >= currentHMS) {
                                                boolean flag = tryFeedAtIndex(feedList, i, trigger_time);
                                                if (flag)
                                                    break;
                                            }
                                        } else {
                                            // For a later slot that follows one already passed,
                                            // the passed slot wins if it still has portions;
                                            // otherwise this slot wins whatever its weight. The
                                            // walk ends in both cases.
                                            if (triggerTimeL > currentHMS) {
                                                long lastTriggerTime = DateUtils.parse((String) feedList.get(i - 1).get("trigger_time"), "HH:mm");
                                                if (currentHMS > lastTriggerTime) {
                                                    String w = feedList.get(i - 1).get("remain_weight") + "";
                                                    String t = (String) feedList.get(i - 1).get("trigger_time");
                                                    if (!w.equals("0")) {
                                                        String id = feedList.get(i - 1).get("id") + "";
                                                        remainWeight = feedList.get(i - 1).get("remain_weight") + ""; //剩余重量
                                                        showFeedReminder(t, remainWeight);
                                                    } else {
                                                        String nextTriggerTime = (String) feedList.get(i).get("trigger_time");
                                                        String id = feedList.get(i).get("id") + "";
                                                        remainWeight = feedList.get(i).get("remain_weight") + ""; //剩餘重量
                                                        showFeedReminder(nextTriggerTime, remainWeight);
                                                    }
                                                    break;
                                                } else {
                                                    // If the previous slot is also still ahead, this
                                                    // slot is tried the same way as the first one.
                                                    boolean flag = tryFeedAtIndex(feedList, i, trigger_time);
                                                    if (flag)
                                                        break;
                                                }
                                            } else if (triggerTimeL == currentHMS) {
                                                // A slot due in this very minute is tried directly.
                                                boolean flag = tryFeedAtIndex(feedList, i, trigger_time);
                                                if (flag)
                                                    break;
                                            } else {
                                                // A passed slot matters only when it is the last
                                                // one: once every slot is over, the last slot gets a
                                                // reminder if it has portions.
                                                if (i == feedList.size() - 1) {
                                                    String remainWeightS = feedList.get(i).get("remain_weight") + "";
                                                    if (!remainWeightS.equals("0")) {
                                                        String id = feedList.get(feedList.size() - 1).get("id") + "";
                                                        remainWeight = feedList.get(feedList.size() - 1).get("remain_weight") + ""; //剩余重量
                                                        showFeedReminder(trigger_time, remainWeight);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }));
    }

    /**
     * 显示投喂提醒
     */
    private void showFeedReminder(String triggerTime, String remainWeight) {
        // Does nothing in clear mode. A reached slot arms the start timer, which fires at once for
        // a past time and brings up the finger through fingerHandler. An upcoming slot stops any
        // finger animation and scrolls two tips, such as "18:00点可以喂食" and "3份粮食待投喂 ".
        Calendar calendar = Calendar.getInstance();
        long currentHMS = DateUtils.parse(calendar.get(Calendar.HOUR_OF_DAY)
                + ":" + calendar.get(Calendar.MINUTE), "HH:mm");
        long triggerTimeL = DateUtils.parse(triggerTime, "HH:mm");

        if (!activity.isClearMode) {
            if (currentHMS >= triggerTimeL) {
                scheduleFingerAt(triggerTime);
            } else {
                if (fingerTranslateAnimation != null && fingerAnimationSet != null)
                    stopFingerAnimation(activity.fingerButton);

                feedTips.clear();
                feedTips.add(triggerTime + "点可以喂食");
                feedTips.add(remainWeight + "份粮食待投喂 ");

                // Outside full screen the normal text is shown; in full screen the full-screen
                // text follows LiveStore.feeds and the player is told to show its text.
                if (!activity.isFullScreen) {
                    activity.feedText.setVisibility(LiveStore.feeds.equals("0") ? View.GONE : View.VISIBLE);
                } else {
                    activity.visibilityHelper.setVisible(R.id.tv_full_screen_feed_text, !LiveStore.feeds.equals("0"));
                    activity.player.setShowText(true);
                }
                showFeedTips(feedTips);
            }
        }
    }

    /**
     * Cancels both the task and its Timer, and does nothing until a timer has been armed. A
     * cancelled Timer takes no new tasks, which is why scheduleFingerAt creates a fresh one.
     */
    public void cancelStartTimer() {
        if (startTimerTask != null && startTimer != null) {
            startTimerTask.cancel();
            startTimer.cancel();
        }
    }

    /**
     * Works like cancelStartTimer, for the refetch timer set by scheduleNextFeed.
     */
    public void cancelFeedTimer() {
        if (feedTimerTask != null && feedTimer != null) {
            feedTimerTask.cancel();
            feedTimer.cancel();
        }
    }

    /**
     * Shares a web card (URL, title, thumbnail loaded from the image URL, description) through the
     * Umeng ShareAction, and shareListener reports the result. A shareWay other than the two
     * handled leaves the previous shareMedia in place.
     */
    private void shareWeb(String url, String shareWay, String shareTitle, String shareImage, String shareDesc) {
        if (shareWay.equals("WEIXIN")) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if (shareWay.equals("WEIXIN_CIRCLE")) {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        }

        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(shareTitle);
        umWeb.setThumb(new UMImage(activity, shareImage));
        umWeb.setDescription(shareDesc);
        new ShareAction(activity).setPlatform(shareMedia)
                .withMedia(umWeb)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Needs both animation fields non-null, which every caller checks first. It sets them to null,
     * so the next check sees no animation, then hides both finger views and the player's finger.
     */
    private void stopFingerAnimation(ImageView finger) {
        fingerAnimationSet.cancel();
        fingerAnimationSet.reset();
        fingerTranslateAnimation.cancel();
        fingerTranslateAnimation.reset();

        fingerAnimationSet = null;
        fingerTranslateAnimation = null;

        finger.setAnimation(null);
        finger.invalidate();
        finger.clearAnimation();

        activity.visibilityHelper.setVisible(R.id.iv_finger, false);
        activity.visibilityHelper.setVisible(R.id.iv_screen_finger, false);
        activity.player.setShowFinger(false);
    }

    /**
     * Handles the share sheet. The WeChat option first checks that the app is installed and, if it
     * isn't, returns with the sheet still open. Both WeChat options share only when all four share
     * fields are set, and the link option copies the URL. Every other path closes the sheet.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_weChat) {
            if (!activity.shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.showToast(activity.getResources().getString(com.welnetra.common.R.string.uninstall_wechat));
                return;
            }

            if (shareUrl != null && shareTitle != null && shareImage != null && shareDesc != null)
                shareWeb(shareUrl, "WEIXIN", shareTitle, shareImage, shareDesc);

            shareDialog.dismiss();

        } else if (i == R.id.ll_friend) {
            if (shareUrl != null && shareTitle != null && shareImage != null && shareDesc != null) {
                shareWeb(shareUrl, "WEIXIN_CIRCLE", shareTitle, shareImage, shareDesc);
            }

            shareDialog.dismiss();
        } else if (i == R.id.ll_link) {
            if (!TextUtils.isEmpty(shareUrl)) {
                clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", shareUrl);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showToast("复制成功！");
            } else {
                ToastUtils.showToast("地址为空，复制失败！");
            }

            shareDialog.dismiss();
        } else if (i == R.id.tv_cancel) {
            shareDialog.dismiss();
        }
    }

    /**
     * Acts only on a delete-group notice for LiveStore.chatGroupId. The room closes, and when
     * LiveStore.host is "0" the finish page opens in non-live mode.
     */
    private void onGroupDeleted(TIMGroupSystemElem e) {
        if (e.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE &&
                LiveStore.chatGroupId != null && e.getGroupId().equals(LiveStore.chatGroupId)) {
            ToastUtils.showToast("直播间已停止直播！");
            activity.finish();

            if (LiveStore.host.contentEquals("0"))
                openFinishPage(false, LiveStore.deviceId, LiveStore.nickname);
        }
    }

    /**
     * Starts LiveFinishActivity with the stream's end data and closes the room. dataMap is filled
     * by a successful stopLive; on the group-deleted path it holds whatever was stored before,
     * possibly null.
     */
    public void openFinishPage(boolean isLive, String deviceId, String nickname) {
        LiveResultData data = new LiveResultData();
        data.setMap(dataMap);
        Intent intent = new Intent(activity, LiveFinishActivity.class);
        intent.putExtra("IS_lIVE", isLive);
        intent.putExtra("user_account", deviceId);
        intent.putExtra("intent_string", LiveStore.profile);
        intent.putExtra("nickname", nickname);
        intent.putExtra("data", data);
        activity.startActivity(intent);
        activity.finish();
    }
}
