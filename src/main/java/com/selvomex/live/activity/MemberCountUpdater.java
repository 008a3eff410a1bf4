/*
 * Writes the size of the given member list, as decimal text, into the activity's giftNumView; the
 * list is held by reference, so its size is read each time the task runs rather than when it is
 * built.
 */
package com.selvomex.live.activity;

import java.util.List;

/**
 * 成员数量更新任务
 */
class MemberCountUpdater implements Runnable {

    private final TXLiveRoomActivity activity;
    private final List memberList;

    MemberCountUpdater(TXLiveRoomActivity activity, List memberList) {
        this.activity = activity;
        this.memberList = memberList;
    }

    @Override
    public void run() {
        activity.giftNumView.setText(memberList.size() + "");
    }
}
