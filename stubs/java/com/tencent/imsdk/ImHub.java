// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The "server" side of the stand-in: the groups with their members, and the clients of this
 * process. A message sent to a group reaches every other logged-in client that is a member of it,
 * as the real service does (the sender's own client does not get its message back).
 */
final class ImHub {
    static final int ERR_NOT_INITIALIZED = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NO_PERMISSION = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Map<String, Long>> groups = new LinkedHashMap<>();
    static final List<TIMManager> clients = new CopyOnWriteArrayList<>();

    private ImHub() {
    }

    /** Runs a callback on the main thread, as the SDK answers. */
    static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Joins a group, creating it on first join (live rooms name their group by id). */
    static synchronized void join(String groupId, String user) {
        Map<String, Long> members = groups.get(groupId);
        if (members == null) {
            members = new LinkedHashMap<>();
            groups.put(groupId, members);
        }
        if (!members.containsKey(user)) {
            members.put(user, System.currentTimeMillis() / 1000);
        }
    }

    static synchronized boolean exists(String groupId) {
        return groups.containsKey(groupId);
    }

    static synchronized boolean isMember(String groupId, String user) {
        Map<String, Long> members = groups.get(groupId);
        return members != null && members.containsKey(user);
    }

    static synchronized boolean quit(String groupId, String user) {
        Map<String, Long> members = groups.get(groupId);
        return members != null && members.remove(user) != null;
    }

    static synchronized List<TIMGroupMemberInfo> members(String groupId) {
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        Map<String, Long> members = groups.get(groupId);
        if (members != null) {
            for (Map.Entry<String, Long> e : members.entrySet()) {
                list.add(new TIMGroupMemberInfo(e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    /** Removes the group; its members' clients get a delete-group notice. */
    static void delete(String groupId, String opUser) {
        List<String> members;
        synchronized (ImHub.class) {
            Map<String, Long> removed = groups.remove(groupId);
            if (removed == null) {
                return;
            }
            members = new ArrayList<>(removed.keySet());
        }
        for (TIMManager client : clients) {
            String user = client.getLoginUser();
            if (user != null && members.contains(user)) {
                TIMMessage notice = new TIMMessage();
                notice.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, groupId, opUser));
                notice.sender = "@TIM#SYSTEM";
                client.deliver(TIMConversationType.Group, groupId, notice);
            }
        }
    }

    /** Hands a sent group message to the other members' clients. */
    static void deliver(TIMManager from, String groupId, TIMMessage msg) {
        for (TIMManager client : clients) {
            String user = client.getLoginUser();
            if (client != from && user != null && isMember(groupId, user)) {
                client.deliver(TIMConversationType.Group, groupId, msg);
            }
        }
    }

    /** Hands a one-to-one message to the peer's clients. */
    static void deliverC2C(TIMManager from, String peer, TIMMessage msg) {
        for (TIMManager client : clients) {
            if (client != from && peer.equals(client.getLoginUser())) {
                client.deliver(TIMConversationType.C2C, msg.sender, msg);
            }
        }
    }
}
