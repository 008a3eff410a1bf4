package com.welnetra.common.lock;

import android.content.Intent;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.LockRecordActivity;
import com.welnetra.common.ui.fragment.LockMsgFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: the lock's messages of two days, each day under its own header. */
@RunWith(RobolectricTestRunner.class)
public class LockMessagesTest {

    private LockRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new LockRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void messagesOfTwoDaysGetTwoHeaders() {
        rig.locks.giveLock(rig.userId, "LK300", "L6", "Side door");
        long now = System.currentTimeMillis() / 1000;
        rig.locks.reportMessage("LK300", 1, "low battery", now - 2 * 86400);
        rig.locks.reportMessage("LK300", 6, "offline", now - 10);
        Intent start = new Intent().putExtra("intent_bean", LockRig.bean("LK300", "L6", "Side door"));
        LockRecordActivity records = LockRig.open(LockRecordActivity.class, start);
        LockRig.tap(records.findViewById(R.id.fragment_rb_right));
        LockMsgFragment messages = null;
        for (android.support.v4.app.Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockMsgFragment) messages = (LockMsgFragment) f;
        }
        LockRig.awaitRows(LockDashboardTest.findRecycler(messages.getView()), 4);
    }
}
