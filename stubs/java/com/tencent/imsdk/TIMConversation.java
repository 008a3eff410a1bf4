// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

/** A chat with one user (C2C) or one group. */
public class TIMConversation {
    private final TIMManager owner;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMManager owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * Sends a message. Fails with 6014 when not logged in, 6017 for an empty message, 10010 when
     * the group does not exist and 10007 when the sender is not a member of it.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final String user = owner.getLoginUser();
        if (user == null) {
            ImHub.post(() -> callback.onError(ImHub.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (msg == null || msg.getElementCount() == 0 || peer == null) {
            ImHub.post(() -> callback.onError(ImHub.ERR_INVALID_PARAMETERS, "invalid message"));
            return;
        }
        if (type == TIMConversationType.Group) {
            if (!ImHub.exists(peer)) {
                ImHub.post(() -> callback.onError(ImHub.ERR_GROUP_NOT_FOUND, "group not found: " + peer));
                return;
            }
            if (!ImHub.isMember(peer, user)) {
                ImHub.post(() -> callback.onError(ImHub.ERR_NO_PERMISSION, "not a member of group " + peer));
                return;
            }
        }
        msg.sender = user;
        msg.conversation = this;
        msg.timestamp = System.currentTimeMillis() / 1000;
        if (type == TIMConversationType.Group) {
            ImHub.deliver(owner, peer, msg);
        } else {
            ImHub.deliverC2C(owner, peer, msg);
        }
        ImHub.post(() -> callback.onSuccess(msg));
    }
}
