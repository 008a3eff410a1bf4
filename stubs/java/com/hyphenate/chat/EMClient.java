// Stand-in for the Easemob IM SDK (com.hyphenate): an in-process IM with chat rooms and text/command messages.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One IM client. getInstance() is the app's; createClient() makes another in this process, for a
 * test to play another member of the same chat room. A message sent to a room reaches every other
 * client that has joined it; the sender keeps its own copy in its conversation.
 */
public class EMClient {
    /** The SDK's code for a login while a user is logged in. */
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int INVALID_PARAM = 205;
    static final List<EMClient> clients = new CopyOnWriteArrayList<>();
    private static final EMClient INSTANCE = new EMClient();

    private volatile String currentUser;
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager(this);

    private EMClient() {
        clients.add(this);
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public static EMClient createClient() {
        return new EMClient();
    }

    /** Calls back on the app's main thread; before there is one (a server started ahead of the app), at once. */
    static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) r.run();
        else new Handler(main).post(r);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Logs in as userName; an empty name or token is refused, as is a second login. */
    public void loginWithToken(String userName, String token, EMCallBack callback) {
        if (userName == null || userName.isEmpty() || token == null || token.isEmpty()) {
            post(() -> callback.onError(INVALID_PARAM, "username or token is empty"));
        } else if (currentUser != null) {
            post(() -> callback.onError(USER_ALREADY_LOGIN, "user already login"));
        } else {
            currentUser = userName;
            post(callback::onSuccess);
        }
    }

    public void logout(boolean unbindToken) {
        chatroomManager.leaveAll();
        currentUser = null;
    }
}
