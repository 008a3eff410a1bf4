// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

import java.util.List;

/** Group membership for one client: join, quit, list members, delete. */
public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager(TIMManager.getInstance());
    private final TIMManager client;

    private TIMGroupManager(TIMManager client) {
        this.client = client;
    }

    /** The app client's group manager. */
    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** The group manager of a client made by {@link TIMManager#createClient()}. */
    public static TIMGroupManager forClient(TIMManager client) {
        return new TIMGroupManager(client);
    }

    /** Joins the group (created on first join); 6014 when not logged in, 6017 for an empty id. */
    public void applyJoinGroup(String groupId, String reason, final TIMCallBack callback) {
        String user = client.getLoginUser();
        if (user == null) {
            ImHub.post(() -> callback.onError(ImHub.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (groupId == null || groupId.isEmpty()) {
            ImHub.post(() -> callback.onError(ImHub.ERR_INVALID_PARAMETERS, "empty group id"));
            return;
        }
        ImHub.join(groupId, user);
        ImHub.post(callback::onSuccess);
    }

    /** Leaves the group; 10007 when not a member. */
    public void quitGroup(String groupId, final TIMCallBack callback) {
        String user = client.getLoginUser();
        if (user == null) {
            ImHub.post(() -> callback.onError(ImHub.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (!ImHub.quit(groupId, user)) {
            ImHub.post(() -> callback.onError(ImHub.ERR_NO_PERMISSION, "not a member of group " + groupId));
            return;
        }
        ImHub.post(callback::onSuccess);
    }

    /** Lists the members; 10010 when the group does not exist. */
    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        if (client.getLoginUser() == null) {
            ImHub.post(() -> callback.onError(ImHub.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (groupId == null || !ImHub.exists(groupId)) {
            ImHub.post(() -> callback.onError(ImHub.ERR_GROUP_NOT_FOUND, "group not found: " + groupId));
            return;
        }
        final List<TIMGroupMemberInfo> members = ImHub.members(groupId);
        ImHub.post(() -> callback.onSuccess(members));
    }

    /** Deletes the group; its members' clients get a delete-group notice. 10007 for a non-member. */
    public void deleteGroup(String groupId, final TIMCallBack callback) {
        String user = client.getLoginUser();
        if (user == null || !ImHub.isMember(groupId, user)) {
            ImHub.post(() -> callback.onError(ImHub.ERR_NO_PERMISSION, "not a member of group " + groupId));
            return;
        }
        ImHub.delete(groupId, user);
        ImHub.post(callback::onSuccess);
    }
}
