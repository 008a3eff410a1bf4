package com.welnetra.common.lock;

import android.content.Intent;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.LockRecordActivity;
import com.welnetra.common.ui.fragment.LockMsgFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 38: the lock's messages of two days, each day under its own header; a message with a video opens it. */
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
    public void messagesOfTwoDaysGetTwoHeadersAndAVideoOpens() {
        rig.locks.giveLock(rig.userId, "LK300", "L6", "Side door");
        long now = System.currentTimeMillis() / 1000;
        rig.locks.reportMessage("LK300", 1, "low battery", now - 2 * 86400);
        rig.locks.reportMessage("LK300", 8, "someone at the door", now - 10);
        Intent start = new Intent().putExtra("intent_bean", LockRig.bean("LK300", "L6", "Side door"));
        LockRecordActivity records = LockRig.open(LockRecordActivity.class, start);
        LockRig.tap(records.findViewById(R.id.fragment_rb_right));
        LockMsgFragment messages = null;
        for (android.support.v4.app.Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockMsgFragment) messages = (LockMsgFragment) f;
        }
        LockRig.awaitRows(LockDashboardTest.findRecycler(messages.getView()), 4);
        HomeRig.awaitSettled();
        HomeRig.tap(HomeRig.row(messages.getView(), R.id.tv_msg, "someone at the door").findViewById(R.id.tv_msg));   // its video
        assertEquals(BrowserActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
    }
}
