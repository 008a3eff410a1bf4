/*
 * Displays and runs one chat room on the Hyphenate SDK. joinRoom, or enterRoom, logs in if needed
 * and joins the room. It then loads the local conversation into a ChatMessageAdapter and announces
 * the user with a JOIN command; enterRoom also supplies the id and ticket that make setupAdapter
 * pull earlier messages from the app server. After that the layout is the SDK's message and
 * room-change listener: it keeps only events for the joined room and forwards them to the
 * ChatRoomListener on the activity's UI thread. joinRoom must run before any callback arrives,
 * because every callback reads chatRoom; resume, unregisterListener and leaveRoom handle pausing
 * and teardown.
 */
package commonbase.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessage;
import com.lanmenex.commonbase.R;
import com.welnetra.common.api.ApiClient;

import commonbase.adapter.ChatMessageAdapter;
import commonbase.bean.ChatRoomInfo;
import commonbase.listener.ChatRoomListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 管理聊天室的类。
 */
public class ChatRoomLayout extends RelativeLayout implements EMChatRoomChangeListener, EMMessageListener {

    private Context context;
    private ItemViewHolder layoutHolder;
    private RecyclerView messageList;

    ChatRoomInfo chatRoom;
    Activity activity;
    ChatRoomListener roomListener;
    private ChatMessageAdapter adapter;
    private EMConversation conversation;
    /**
     * Target number of local messages that loadConversation holds in memory.
     */
    private int pageSize = 20;
    private boolean adapterReady = false;
    private boolean initialLoad = true;
    /**
     * Each flag allows one automatic retry, of login or of join. It turns false on the first retry
     * and is never reset, so later failures go straight to roomListener.onError.
     */
    boolean retryLogin = true;
    boolean retryJoin = true;
    /**
     * A tap on the loading view is forwarded only while this equals 1.
     */
    private int loadingState;
    private String chatRoomId;
    private String userTicket;
    /**
     * Page size and next page number for loadHistory. The page number advances only when a request
     * returns records.
     */
    private int loadLimit = 50;
    private int page = 1;
    /**
     * Replaced by the conversation's full message list after each successful history load.
     */
    List<EMMessage> messages = new ArrayList<>();

    public ChatRoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatRoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The context must be an Activity, because UI-thread posting and the finishing checks go
        // through it.
        activity = (Activity) context;
        layoutHolder = ItemViewHolder.create(context, R.layout.layout_chat_room, this);
        messageList = (RecyclerView) layoutHolder.getView(R.id.ChatRoom_MessageList);
        layoutHolder.setOnClickListener(R.id.ChatRoom_Loading, v -> {
            if (loadingState == 1 && roomListener != null)
                roomListener.onLoadingClick();
        });
    }

    public void joinRoom(ChatRoomInfo chatRoom, ChatRoomListener roomListener) {
        this.chatRoom = chatRoom;
        this.roomListener = roomListener;
        // The message listener is registered on every path, even when the room is not joined.
        // shouldJoinRoom is called without a null check, so roomListener must be non-null here.
        EMClient.getInstance().chatManager().addMessageListener(this);
        // When joining is not wanted, only the local conversation is shown and no room-change
        // listener is added.
        if (!roomListener.shouldJoinRoom())
            loadConversation();
        else if (EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().chatroomManager().addChatRoomChangeListener(this);
            joinChatRoom();
        } else
            loginAndJoin();
    }

    public void enterRoom(ChatRoomInfo chatRoom, String chatRoomId, String userTicket, ChatRoomListener roomListener) {
        // These fields are set only here. With both left empty, setupAdapter skips the server
        // history.
        this.chatRoomId = chatRoomId;
        this.userTicket = userTicket;
        joinRoom(chatRoom, roomListener);
    }

    public void sendMessage(EMMessage message) {
        if (null == message)
            return;
        // The chat type is forced to ChatRoom, but the recipient is not set here, so the caller
        // must address the message to the room.
        message.setChatType(EMMessage.ChatType.ChatRoom);
        EMClient.getInstance().chatManager().sendMessage(message);
        // Before the adapter exists the message is still sent; only the list refresh is skipped.
        if (adapterReady)
            adapter.refreshSelectLast();
    }

    public void resume() {
        // Re-registers the message listener that unregisterListener removes. Both the refresh and
        // the re-registration wait until the adapter exists.
        if (adapterReady)
            adapter.refresh();
        if (adapterReady)
            EMClient.getInstance().chatManager().addMessageListener(this);
    }

    public void unregisterListener() {
        // Failures while removing the listener are swallowed, so teardown goes on.
        try {
            EMClient.getInstance().chatManager().removeMessageListener(this);
        } catch (Exception e) {
        }
    }

    public void leaveRoom() {
        // Without a room id there is nothing to leave, so the method returns without doing
        // anything.
        if (chatRoom == null || TextUtils.isEmpty(chatRoom.getChatRoomId()))
            return;
        try {
            // Only the room-change listener is removed here. The message listener is removed
            // through unregisterListener.
            EMClient.getInstance().chatroomManager().removeChatRoomListener(this);
            EMClient.getInstance().chatroomManager().leaveChatRoom(chatRoom.getChatRoomId());
        } catch (Exception e) {
        }
    }

    final void loginAndJoin() {
        // The user ticket is passed as both the user name and the token.
        EMClient.getInstance().loginWithToken(chatRoom.getUserTicket(), chatRoom.getUserTicket(), new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    // Waits one second on the callback thread before joining the room.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtils.logFailure(e);
                }
                joinChatRoom();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int errorCode, String msg) {
                // 200：用户已登录
                if (errorCode == 200)
                    joinChatRoom();
                else if (retryLogin) {
                    // Only the first failure with a code other than 200 is retried; after that the
                    // flag stays false.
                    loginAndJoin();
                    retryLogin = !retryLogin;
                } else if (roomListener != null)
                    roomListener.onError(errorCode, msg);
            }
        });
    }

    final void joinChatRoom() {
        EMClient.getInstance().chatroomManager().joinChatRoom(chatRoom.getChatRoomId(), new EMValueCallBack() {
            @Override
            public void onSuccess(Object value) {
                // The SDK hands back the joined room as a plain Object, which is cast to
                // EMChatRoom.
                handleRoom((EMChatRoom) value);
            }

            public void handleRoom(EMChatRoom room) {
                // A missing or finishing activity drops the result, so no view work runs after the
                // screen closes.
                if (activity == null || activity.isFinishing())
                    return;
                activity.runOnUiThread(() -> {
                    // A result for a room other than the current chatRoom is ignored.
                    if (!chatRoom.getChatRoomId().equals(room.getId()))
                        return;
                    loadConversation();
                    sendJoinCommand();
                });
            }

            @Override
            public void onError(final int errorCode, String errorMsg) {
                if (activity == null || activity.isFinishing())
                    return;
                // Error 701 is handled exactly like a successful join: the conversation is loaded
                // and the JOIN command is sent. Other codes get one retry and then go to the
                // listener.
                if (errorCode == 701) {
                    activity.runOnUiThread(() -> {
                        loadConversation();
                        sendJoinCommand();
                    });
                } else {
                    if (retryJoin) {
                        joinChatRoom();
                        retryJoin = !retryJoin;
                    } else if (roomListener != null) {
                        roomListener.onError(errorCode, errorMsg);
                    }
                }
            }
        });
    }

    public void sendJoinCommand() {
        if (chatRoom == null)
            return;
        // Builds a CMD message with action "JOIN", addressed to the room, that carries the user's
        // name in the USERNAME attribute. Room members get it through onCmdMessageReceived.
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        msg.setChatType(EMMessage.ChatType.ChatRoom);
        EMCmdMessageBody emCmdMessageBody = new EMCmdMessageBody("JOIN");
        msg.setTo(chatRoom.getChatRoomId());
        msg.setAttribute("USERNAME", chatRoom.getUserName());
        msg.addBody(emCmdMessageBody);
        EMClient.getInstance().chatManager().sendMessage(msg);
    }

    public void sendMuteCommand(boolean mute) {
        if (chatRoom == null)
            return;
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        msg.setChatType(EMMessage.ChatType.ChatRoom);
        // mute true sends "STOP_TALKING" and false sends "OPEN_TALKING", in the same shape as the
        // JOIN command.
        EMCmdMessageBody emCmdMessageBody = new EMCmdMessageBody(mute ? "STOP_TALKING" : "OPEN_TALKING");
        msg.setTo(chatRoom.getChatRoomId());
        msg.setAttribute("USERNAME", chatRoom.getUserName());
        msg.addBody(emCmdMessageBody);
        EMClient.getInstance().chatManager().sendMessage(msg);
    }

    final void loadConversation() {
        // The final true has the SDK create the conversation if it does not exist yet.
        conversation = EMClient.getInstance().chatManager().getConversation(chatRoom.getChatRoomId(), EMConversation.EMConversationType.ChatRoom, true);
        if (conversation == null)
            return;
        conversation.markAllMessagesAsRead();
        List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;
        // Tops the in-memory list up to pageSize from the local database, loading messages older
        // than the oldest one held. Example: 5 messages in memory and 100 stored gives msgCount 5,
        // so 15 more are loaded for 20 in all. A null msgId, when nothing is in memory, loads from
        // the newest message.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pageSize - msgCount);
        }
        // The first call builds the adapter; later calls refresh it and select the last message.
        if (!adapterReady)
            setupAdapter();
        else
            adapter.refreshSelectLast();
    }

    private void setupAdapter() {
        adapter = new ChatMessageAdapter(context, messageList, conversation, chatRoom);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(1);//纵向
        // Stacking from the end keeps the list anchored to its newest message at the bottom.
        llm.setStackFromEnd(true);
        messageList.setLayoutManager(llm);
        messageList.setAdapter(adapter);
        // Set before any history request, so other callbacks can use the adapter while history
        // loads.
        adapterReady = true;
        // History is fetched when either the room id or the ticket from enterRoom is present, and
        // skipped only when both are empty.
        if (TextUtils.isEmpty(chatRoomId) && TextUtils.isEmpty(userTicket)) {
            return;
        }
        loadHistory(page, loadLimit);
    }

    /**
     * 加载历史消息
     */
    public void loadHistory(int page, int limit) {
        // Requests one page of server records with the action "GETCHAT", passing page and limit as
        // strings. Results other than SUCCESS are ignored.
        ApiClient.getInstance().getChatRecords("GETCHAT", userTicket, chatRoomId, page + "", limit + "", new NetCallback[]{libEntity -> ApiClient.getInstance().handleResult(libEntity, resultCode -> {

            if (resultCode == ResultCode.SUCCESS) {
                List<Map<String, Object>> messages = MapUtils.getList(libEntity.getResultMap(), "data");
                // this.page advances only on a non-empty reply, so the next call asks for the
                // following page. The request itself uses the page parameter.
                if (messages.size() > 0) {
                    this.page++;
                }
                for (int i = 0; i < messages.size(); i++) {
                    // Records whose msgtype is "redBag" are skipped. Every other record becomes a
                    // received text message built from from, to, nickName, timestamp and content,
                    // and is inserted into the local conversation.
                    if (TextUtils.isEmpty(MapUtils.getString(messages.get(i), "msgtype")) || !"redBag".equals(MapUtils.getString(messages.get(i), "msgtype"))) {
                        EMAMessage message = EMAMessage.createReceiveMessage(MapUtils.getString(messages.get(i), "from"), MapUtils.getString(messages.get(i), "to"), null, EMMessage.ChatType.ChatRoom.ordinal());
                        message.setAttribute("USERNAME", MapUtils.getString(messages.get(i), "nickName"));
                        // timestamp must be a decimal number, or Long.parseLong throws.
                        message.setTimeStamp(Long.parseLong(MapUtils.getString(messages.get(i), "timestamp")));
                        EMTextMessageBody body = new EMTextMessageBody(MapUtils.getString(messages.get(i), "content"));
                        EMMessage chatMessage = new EMMessage(message);
                        chatMessage.addBody(body);
                        conversation.insertMessage(chatMessage);

                    }
                }
                // The adapter then gets the conversation's full list and scrolls to its last
                // entry.
                this.messages = conversation.getAllMessages();
                adapter.setMessages(this.messages);
                adapter.seekTo(this.messages.size() - 1);
            }
        })});
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        // Only ChatRoom messages whose recipient is this room are handled; messages from other
        // chats are passed over.
        for (EMMessage message : list) {
            String chatRoomId = null;
            if (message.getChatType() == EMMessage.ChatType.ChatRoom)
                chatRoomId = message.getTo();
            if (chatRoomId != null && chatRoomId.equals(chatRoom.getChatRoomId())) {
                // Messages with MSGTYPE "redBag" are removed from the conversation and never reach
                // the list or the listener.
                if (!TextUtils.isEmpty(message.getStringAttribute("MSGTYPE", "")) && "redBag".equals(message.getStringAttribute("MSGTYPE", ""))) {
                    if (conversation != null)
                        conversation.removeMessage(message.getMsgId());
                } else {
                    // UI work in these SDK callbacks goes through runOnUiThread. Each incoming
                    // message is marked read at once and then forwarded to roomListener.
                    if (adapterReady)
                        activity.runOnUiThread(() -> adapter.refreshSelectLast());
                    if (conversation != null)
                        conversation.markMessageAsRead(message.getMsgId());
                    if (roomListener != null && activity != null)
                        activity.runOnUiThread(() -> roomListener.onMessage(message));
                }
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        // Command messages for this room, such as JOIN, go to roomListener.onCmdMessage on the UI
        // thread and do not touch the adapter.
        for (EMMessage message : list) {
            String chatRoomId = null;
            if (message.getChatType() == EMMessage.ChatType.ChatRoom)
                chatRoomId = message.getTo();
            if (chatRoomId != null && chatRoomId.equals(chatRoom.getChatRoomId())) {
                if (roomListener != null && activity != null)
                    activity.runOnUiThread(() -> roomListener.onCmdMessage(message));
            }
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> list) {
        // Read, delivery and change events only redraw the list, and only once the adapter exists.
        if (adapterReady)
            activity.runOnUiThread(() -> adapter.refresh());
    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {
        if (adapterReady)
            activity.runOnUiThread(() -> adapter.refresh());
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {
        if (adapterReady)
            activity.runOnUiThread(() -> adapter.refresh());
    }

    @Override
    public void onChatRoomDestroyed(String roomId, String roomName) {
        // Each room event from here on is dropped when there is no activity or the event is for
        // another room id; otherwise it goes to roomListener on the UI thread.
        if (activity == null || !roomId.equals(chatRoom.getChatRoomId()))
            return;
        if (roomListener != null)
            activity.runOnUiThread(() -> roomListener.onRoomDestroyed(roomId, roomName));
    }

    @Override
    public void onMemberJoined(String roomId, String participant) {
        if (activity == null || !roomId.equals(chatRoom.getChatRoomId()))
            return;
        if (roomListener != null)
            activity.runOnUiThread(() -> roomListener.onMemberJoined(roomId, participant));
    }

    @Override
    public void onMemberExited(String roomId, String roomName, String participant) {
        if (activity == null || !roomId.equals(chatRoom.getChatRoomId()))
            return;
        if (roomListener != null)
            activity.runOnUiThread(() -> roomListener.onMemberExited(roomId, roomName, participant));
    }

    @Override
    public void onRemovedFromChatRoom(String roomId, String roomName, String participant) {
        if (activity == null || !roomId.equals(chatRoom.getChatRoomId()))
            return;
        if (roomListener != null)
            activity.runOnUiThread(() -> roomListener.onRemovedFromRoom(roomId, roomName, participant));
    }

    /**
     * Admin, mute-list and owner changes are not acted on.
     */
    @Override
    public void onAdminAdded(String s, String s1) {

    }

    @Override
    public void onAdminRemoved(String s, String s1) {

    }

    @Override
    public void onMuteListAdded(String s, List<String> list, long l) {

    }

    @Override
    public void onMuteListRemoved(String s, List<String> list) {

    }

    @Override
    public void onOwnerChanged(String s, String s1, String s2) {

    }

}
