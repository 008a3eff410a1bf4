/*
 * Runnable that, when run, writes the size of the given list as text into the live room activity's
 * gift count view.
 */
package com.selvomex.live.activity;

import java.util.List;

class ListCountUpdater implements Runnable {
    final LiveRoomActivity activity;

    final List list;

    ListCountUpdater(LiveRoomActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run() {
        activity.giftNumView.setText("" + list.size());
    }
}
