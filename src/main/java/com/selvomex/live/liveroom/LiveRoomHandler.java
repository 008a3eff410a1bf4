/*
 * Runs the chat, sharing and shutdown side of a live room, reading and writing the activity's
 * views and lists directly. A successful group join leads to enterLiveRoom, which broadcasts a
 * JSON join message and refreshes the viewer count. Incoming group text is parsed as JSON and
 * becomes either a ChatMessage row or a join notice, and a deletion of the room's group closes the
 * room. Sharing first fetches the title, description, URL and image, then opens a bottom sheet
 * whose clicks land in onClick. Stopping the stream stores the returned data in dataMap, which
 * openFinishActivity hands to LiveFinishActivity.
 */
package com.selvomex.live.liveroom;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.norbenia.projectframe.base.ProjectContext;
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
import com.selvomex.live.LiveStore;
import com.selvomex.live.R;
import com.selvomex.live.activity.LiveFinishActivity;
import com.selvomex.live.activity.TXLiveRoomActivity;
import com.selvomex.live.bean.ChatMessage;
import com.selvomex.live.bean.LiveResultData;
import com.selvomex.live.dialog.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomHandler implements View.OnClickListener {
    private final TXLiveRoomActivity activity;
    /**
     * A new dialog is built on each showShareDialog call. Every onClick branch dismisses it, so
     * the handler expects the sheet to have been shown.
     */
    public Dialog shareDialog;
    /**
     * Reused by every buildMessageJson call, which rewrites the same four keys each time. org.json
     * drops a key whose new value is null, so a null argument leaves that key out.
     */
    private JSONObject jsonBody = new JSONObject();
    /**
     * Filled only when loadShareInfo succeeds, and read by onClick. It stays null until then.
     */
    private String shareTitle;
    private String shareImage;
    private String shareDesc;
    private String shareUrl;
    private MessageDialog dialog;
    /**
     * Set from the endLiveStream response. It stays null unless stopLive succeeded, so the finish
     * screen opened from handleGroupSystem may get a null map.
     */
    private Map<String, Object> dataMap;


    public LiveRoomHandler(TXLiveRoomActivity context) {
        this.activity = context;
    }

    /**
     * The viewer label shows the member list's size; for example, 25 members gives "25人观看". On an
     * error the previous count stays on screen.
     */
    TIMValueCallBack<List<TIMGroupMemberInfo>> memberCountCallback = new TIMValueCallBack<List<TIMGroupMemberInfo>>() {//获取群成员回调
        @Override
        public void onError(int code, String desc) {//获取群成员失败
        }

        @Override
        public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {//获取群成员成功
            //群成员数量
            int size = timGroupMemberInfos.size();
            activity.viewersNumView.setText(size + "人观看");
        }
    };

    //监听新消息，实现实时聊天功能
    public TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // Every message of each batch is read. Its elements are handled in order.
            list.get(0).getConversation();
            // Only text and group-system elements are handled; elements of any other type are
            // passed over.
            for (TIMMessage message : list) {
            //遍历取出消息节点内容
            for (int i = 0; i < message.getElementCount(); i++) {
                TIMElem elem = message.getElement(i);
                TIMElemType elemType = elem.getType();
                String userName = null;
                //处理文本消息
                if (elemType == TIMElemType.Text) {
                    // While messages are hidden, text elements are skipped entirely, so join
                    // notices neither refresh the count nor scroll the list.
                    if (activity.isMsgHidden) {
                        continue;
                    }
                    //处理文本消息
                    TIMTextElem textElem = (TIMTextElem) elem;
                    String data = textElem.getText();
                    try {
                        // The text is read as the JSON that buildMessageJson produces, with the
                        // keys userName, content, icon and userId. A JSONException is printed and
                        // the element yields no row.
                        HashMap<String, Object> map = JsonUtil.parseMap(data);
                        userName = (String) map.get("userName");
                        String content = (String) map.get("content");

                        LogUtils.d("TIMMessageListener: i=" + i + ", userName=" + userName
                                + ", content=" + content);
                        // Any content without the join phrase, including missing content, becomes
                        // a chat row. Content containing it, such as the text that enterLiveRoom
                        // sends, is treated as a join notice.
                        if (TextUtils.isEmpty(content) || content == null || !content.contains("进入直播间")) {
                            String avatarUrl = (String) map.get("icon");
                            String userId = (String) map.get("userId");
                            // Incoming text rows always use item type 2 and message type 1.
                            ChatMessage chatMessage = new ChatMessage(2);
                            chatMessage.setUserName(userName);
                            chatMessage.setContent(content);
                            chatMessage.setAvatarUrl(avatarUrl);
                            chatMessage.setMessageType(1);
                            chatMessage.setUserId(userId);
                            // The row is added and the list refreshed only while the activity is
                            // still alive.
                            if (!activity.isDestroyed()) {
                                activity.messages.add(chatMessage);
                                activity.msgAdapter.notifyDataSetChanged();
                            }
                        } else {
                            LogUtils.d("获取群成员数量");
                            // A join notice adds no row. It refreshes the member count and passes
                            // the joiner's name to the adapter with code 0.
                            refreshMemberCount();
                            if (!activity.isDestroyed()) {
                                activity.msgAdapter.dispatchEvent(userName, 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every text element that is not hidden, even after a parse
                    // failure, so the newest row stays in view.
                    activity.msgList.scrollToPosition(activity.msgAdapter.getItemCount() - 1);//消息定位到最后一条
                } else if (elemType == TIMElemType.GroupSystem) {
                    TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
                    handleGroupSystem(groupSystemElem);
                }

            }
            }
            // Returning false lets the messages continue to any other message listeners registered
            // with the SDK.
            return false;
        }
    };

    private void handleGroupSystem(TIMGroupSystemElem groupSystemElem) {
        // Only a group deletion that names this room's own chat group is acted on. Other system
        // subtypes and other groups are ignored.
        if (groupSystemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE) {
            if (LiveStore.chatGroupId != null && groupSystemElem.getGroupId().equals(LiveStore.chatGroupId)) {
                ToastUtils.show("直播间已停止直播！");
                activity.finish();
                // The finish screen opens only when LiveStore.host equals "0"; otherwise the
                // activity just finishes.
                if (LiveStore.host.contentEquals("0")) {
                    openFinishActivity(false, LiveStore.deviceId, LiveStore.nickname);
                }
            }
        }
    }

    /**
     * The type value "WEIXIN" or "WEIXIN_CIRCLE" selects the platform. Any other value keeps
     * whatever shareMedia held before, which is null on the first use.
     */
    private void shareWeb(String url, String type, String title, String image, String descr) {
        UMWeb web = null;
        if (type.equals("WEIXIN")) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if (type.equals("WEIXIN_CIRCLE")) {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        web = new UMWeb(url);
        web.setTitle(title);
        // The image string is passed to UMImage as the thumbnail source, and the description goes
        // under the title.
        web.setThumb(new UMImage(activity, image));
        web.setDescription(descr);
        new ShareAction(activity).setPlatform(shareMedia).withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Reports each share outcome in a long toast. The start event is ignored.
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
     * Written by shareWeb just before each share, and only ever set to a WeChat platform.
     */
    private SHARE_MEDIA shareMedia;

    /**
     * Reads the current user's nickname, avatar and id from the frame manager and sends them
     * through the activity as the join broadcast. It then asks for the member count.
     */
    public void enterLiveRoom() {
        String nickname = ProjectContext.frameManager.getString("nickname");
        String profile = ProjectContext.frameManager.getString("profile");
        String userId = ProjectContext.frameManager.getString("user_id");
        String instructs = buildMessageJson(nickname, "进入直播间", profile, userId);
        activity.sendMessage(instructs, "进入直播间", profile, nickname);//告知群成员，此用户进入直播间
        refreshMemberCount();
    }

    public void joinGroup() {
        // enterLiveRoom runs only after the join request succeeds, so the broadcast and the count
        // target a group the user belongs to.
        TIMGroupManager.getInstance().applyJoinGroup(LiveStore.chatGroupId, "some reason", new TIMCallBack() {
            @Override
            public void onSuccess() {//加群申请成功
                Log.e("LiveRoomActivity", "applyJoinGroup success");
                enterLiveRoom();
            }

            @Override
            public void onError(int code, String desc) {
                Log.e("LiveRoomActivity", "applyJoinGroup err code = " + code + ", desc = " + desc);
                // Code 6014 makes the activity fetch a new user signature. Code 10010 shows the
                // join-failure dialog. Any other code is only logged.
                if (code == 6014) {
                    activity.fetchUserSig();

                } else if (code == 10010) {
                    showMessageDialog(activity.getResources().getString(R.string.chat_room_join_failed),
                            activity.getResources().getString(R.string.err_text));
                }
            }
        });
    }

    public void favour(String streamPushId) {
        String methodName = "favour";
        // Sends the favour query for the given stream push id. Neither status shows anything to
        // the user.
        ApiClient.getInstance().queryChatGroup(methodName, streamPushId, entity -> {
            ApiClient.getInstance().deliverResult(entity, status -> {
                switch (status) {
                    case SUCCESS:
                        break;
                    default:
                        break;
                }
            });
        });
    }

    public void refreshMemberCount() {
        // The count arrives later through memberCountCallback, which writes it to the viewer
        // label.
        TIMGroupManager.getInstance().getGroupMembers(LiveStore.chatGroupId, memberCountCallback);
    }

    public String buildMessageJson(String userName, String content, String icon, String userId) {
        // This "{}" is returned only if a put throws.
        String instructs = "{}";
        try {

            jsonBody.put("userName", userName);
            jsonBody.put("content", content);
            jsonBody.put("icon", icon);
            jsonBody.put("userId", userId);
            instructs = jsonBody.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return instructs;
    }

    /**
     * An empty deviceId only shows a toast. Otherwise the loading dialog is dismissed whatever the
     * status, and the share sheet opens only on success.
     */
    public void loadShareInfo(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DialogHelper.getInstance().showLoadingDialog(activity);
            ApiClient.getInstance().fetchLockStatus("liveFeed", deviceId, entity -> {
                ApiClient.getInstance().deliverResult(entity, status -> {
                    DialogHelper.getInstance().dismissDialog();
                    switch (status) {
                        case SUCCESS:
                            shareTitle = MapUtils.getString(entity.getResultMap(), "title");
                            shareDesc = MapUtils.getString(entity.getResultMap(), "desc");
                            shareUrl = MapUtils.getString(entity.getResultMap(), "url");
                            shareImage = MapUtils.getString(entity.getResultMap(), "image");
                            LogUtils.d("获取分享信息：" + "deviceId=" + deviceId + "\ntitle=" + shareTitle + "\ndesc=" + shareDesc + "\nurl=" + shareUrl + "\nimage=" + shareImage);
                            showShareDialog();
                            break;
                        default:
                            break;
                    }
                });
            });
        } else
            ToastUtils.show("设备ID不能为空");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_weChat) {
            // Only the WeChat option checks that WeChat is installed. If it is not, the toast
            // shows and the sheet stays open.
            if (!activity.shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(activity.getResources().getString(com.welnetra.common.R.string.uninstall_wechat));
                return;
            }
            // A share starts only when all four fields from loadShareInfo are present. Either way,
            // the sheet closes afterwards.
            if (shareUrl != null && shareTitle != null && shareImage != null && shareDesc != null) {
                shareWeb(shareUrl, "WEIXIN", shareTitle, shareImage, shareDesc);
            }
            shareDialog.dismiss();
        } else if (id == R.id.ll_friend) {
            if (shareUrl != null && shareTitle != null && shareImage != null && shareDesc != null) {
                shareWeb(shareUrl, "WEIXIN_CIRCLE", shareTitle, shareImage, shareDesc);
            }
            shareDialog.dismiss();
        } else if (id == R.id.ll_link) {
            // Puts shareUrl on the system clipboard as plain text with the label "text". An empty
            // URL shows a failure toast instead.
            if (!TextUtils.isEmpty(shareUrl)) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("text", shareUrl));
                ToastUtils.show("复制成功！");
            } else
                ToastUtils.show("地址为空，复制失败！");
            shareDialog.dismiss();
        } else if (id == R.id.tv_cancel) {
            shareDialog.dismiss();
        }
    }

    /**
     * Wraps dataMap in LiveResultData together with the live flag, device id, profile and
     * nickname, starts LiveFinishActivity and finishes the room.
     */
    public void openFinishActivity(boolean isLive, String deviceId, String nickname) {
        LiveResultData resultData = new LiveResultData();
        resultData.setMap(dataMap);
        Intent intent = new Intent(activity, LiveFinishActivity.class);
        intent.putExtra("IS_lIVE", isLive);
        intent.putExtra("user_account", deviceId);
        intent.putExtra("intent_string", LiveStore.profile);
        intent.putExtra("nickname", nickname); //昵称
        intent.putExtra("data", resultData);
        activity.startActivity(intent);
        activity.finish();
    }

    public void confirmStopLive(Boolean visibility, String deviceId) {
        DialogHelper.getInstance().showConfirmMessage(
                activity,
                activity.getResources().getString(R.string.close_live),
                activity.getResources().getString(R.string.setting_sign_out_cancel),
                activity.getResources().getString(R.string.setting_sign_out_sure),
                visibility,
                buttonType -> {
                    // Only the right button leads to stopLive; the other button only closes the
                    // confirmation.
                    if (buttonType == DialogHelper.ButtonType.RIGHT) {
                        // 快速点击判断,消抖
                        if (ClickThrottle.isWithinInterval(800)) return;

                        stopLive(deviceId);
                    }
                }
        );
    }

    public void quitGroup(String chatGroupId) {
        TIMCallBack quitCallback = new TIMCallBack() {
            @Override
            public void onSuccess() {
                Log.e("LiveRoomActivity", "quit group succ");
            }

            @Override
            public void onError(int code, String desc) {//desc为错误信息
                Log.e("LiveRoomActivity", code + "quit group Error =" + desc);
            }
        };
        // Leaves the chat group. Both outcomes are only logged.
        TIMGroupManager.getInstance().quitGroup(chatGroupId, quitCallback);
    }


    public void showMessageDialog(String title, String content) {
        // Only one message dialog is kept: one that is still showing is closed before the new one
        // replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(activity, title, content);
        dialog.show();
    }

    public void showShareDialog() {

        shareDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.select_share_live, null);
        shareDialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The sheet is the screen width less one dp in pixels; for example, a 1080 px screen at 3
        // px per dp gives 1077 px.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(activity, 1f);

        shareDialog.findViewById(R.id.ll_weChat).setOnClickListener(this);
        shareDialog.findViewById(R.id.ll_friend).setOnClickListener(this);
        shareDialog.findViewById(R.id.ll_link).setOnClickListener(this);
        shareDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // The edited params are set back on the content view so that the new width applies.
        contentView.setLayoutParams(layoutParams);
        shareDialog.setCanceledOnTouchOutside(true);

        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        shareDialog.show();

    }

    /**
     * Keeps the message input above the soft keyboard by checking the visible window frame on
     * every global layout pass of the root view.
     */
    public void listenKeyboardLayout() {
        final int statusBarHeight = ScreenUtils.getStatusBarHeight(this.activity);
        //设置一个全局的布局监听器
        activity.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                //计算出可见屏幕的高度
                int displayHeight = rect.bottom;
                //获得屏幕整体的高度
                int height = activity.rootLayout.getRootView().getHeight();
                //获得键盘高度
                int keyboardHeight = height - displayHeight;
                // The keyboard counts as visible when it covers more than a third of the root
                // height. For example, a root of 1920 with a visible bottom of 1100 gives 820,
                // which is above 640, so the input moves up 820 px.
                boolean visible = keyboardHeight > height / 3;
                if (visible) {
                    if(activity.isLandscape){
                        // In landscape the shift is reduced by the status bar height; for example,
                        // 820 with a 60 px bar gives 760.
                        activity.msgInputLayout.animate().translationY(-keyboardHeight+statusBarHeight).setDuration(0).start();
                    }else
                        activity.msgInputLayout.animate().translationY(-keyboardHeight).setDuration(0).start();
                } else {
                    // When the keyboard is hidden, the input goes back to its resting position.
                    activity.msgInputLayout.animate().translationY(0).start();
                }

            }
        });
    }

    public void stopLive(String deviceId) {
        // An empty device id returns before any loading dialog or request.
        if (TextUtils.isEmpty(deviceId)) return;
        DialogHelper.getInstance().showLoadingDialog(activity);
        // Two requests start together: this one uses LiveStore.deviceId, while endLiveStream below
        // uses the argument. Each reply dismisses the loading dialog on its own.
        ApiClient.getInstance().updateCommodities("stopLive", LiveStore.deviceId, null, entity -> ApiClient.getInstance().deliverResult(entity, status -> {
            DialogHelper.getInstance().dismissDialog();
            switch (status) {
                case SUCCESS:
                    break;
                default:
                    break;
            }
        }));
        ApiClient.getInstance().endLiveStream("stopLive", deviceId, entity -> ApiClient.getInstance().deliverResult(entity, status -> {
            DialogHelper.getInstance().dismissDialog();
            switch (status) {
                case SUCCESS:
                    // Only a successful end stores the response's data map and opens the finish
                    // screen with isLive true. A failure shows the server message and keeps the
                    // room open.
                    dataMap = MapUtils.getMap(entity.getResultMap(), "data");
                    openFinishActivity(true, deviceId, LiveStore.nickname);
                    break;
                case FAIL:
                    activity.showToast(status.getMessage());
                    break;
                default:
                    break;
            }
        }));
    }
}
