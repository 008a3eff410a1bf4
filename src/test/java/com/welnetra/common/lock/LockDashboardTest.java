/*
 * Walks the lock pages reached from Home on LockRig's stub server. It covers a lock's dashboard
 * from its home card, the records and messages tabs in LockRecordActivity, and a lock first added
 * through Home's add-device flow. Openings and messages are seeded with Unix-second timestamps
 * relative to now, and each list's row count includes one date header per day. The helpers list
 * and findRecycler find the RecyclerView inside a given fragment, because the record screen hosts
 * its two tabs as fragments. setUp starts a fresh rig and tearDown stops it.
 */
package com.welnetra.common.lock;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.DeviceListActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.IntelligentDoorLockDetailsActivity;
import com.welnetra.common.ui.activity.LockDetailActivity;
import com.welnetra.common.ui.activity.LockRecordActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;
import com.welnetra.common.ui.fragment.LockMsgFragment;
import com.welnetra.common.ui.fragment.LockRecordFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lock added on Home, a gateway lock's dashboard from its home card, its open records and its messages. */
@RunWith(RobolectricTestRunner.class)
public class LockDashboardTest {

    /**
     * One day in seconds, matching the timestamps here, which are System.currentTimeMillis() /
     * 1000.
     */
    private static final long DAY = 86400;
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
    public void homeCardOpensDashboardThenRecordsAndMessages() {
        rig.locks.giveLock(rig.userId, "LK100", "I9P", "Front door");
        long now = System.currentTimeMillis() / 1000;
        // Mum opened two days back, and Dad and Kid within the last minute: three openings over
        // two days.
        rig.locks.recordOpening("LK100", "Mum", 2, now - 2 * DAY);
        rig.locks.recordOpening("LK100", "Dad", 1, now - 60);
        rig.locks.recordOpening("LK100", "Kid", 3, now - 30);
        rig.locks.reportMessage("LK100", 1, "low battery", now - 10);

        // tapHomeCard returns the intent the card started, and its target class is checked before
        // the screen is opened.
        Intent card = rig.tapHomeCard("LK100");
        assertEquals(LockDetailActivity.class.getName(), card.getComponent().getClassName());
        LockDetailActivity detail = LockRig.open(LockDetailActivity.class, card);
        // This lock's dashboard shows power at 100% and online.
        LockRig.awaitOnMain(() -> "100%".equals(LockRig.text(detail, R.id.tv_power)));
        assertEquals(detail.getString(R.string.online), LockRig.text(detail, R.id.tv_online));

        LockRig.tap(HomeRig.shownRow(detail.findViewById(R.id.tv_lock_record)));
        LockRecordActivity records = LockRig.openNext(detail, LockRecordActivity.class);
        // The records tab's list, found inside LockRecordFragment.
        RecyclerView recordList = list(records, LockRecordFragment.class);
        // newest first: today's two openings under one date header, the older one under another
        LockRig.awaitRows(recordList, 5);

        // fragment_rb_right switches to the messages tab.
        LockRig.tap(HomeRig.shownRow(records.findViewById(R.id.fragment_rb_right)));
        RecyclerView msgList = list(records, LockMsgFragment.class);
        // One date header plus the low-battery message make two rows.
        LockRig.awaitRows(msgList, 2);
    }

    @Test
    public void wifiLockCardOpensItsDashboard() {
        rig.locks.giveLock(rig.userId, "LK900", "L6", "Side door");
        // Power is seeded as a Home field, not through locks.
        rig.server.home.setField("LK900", "electricity_value", "30");   // what the lock reports
        rig.locks.recordOpening("LK900", "Mum", 2, System.currentTimeMillis() / 1000 - 60);

        Intent card = rig.tapHomeCard("LK900");
        assertEquals(IntelligentDoorLockDetailsActivity.class.getName(), card.getComponent().getClassName());
        IntelligentDoorLockDetailsActivity detail = LockRig.open(IntelligentDoorLockDetailsActivity.class, card);
        // A reported 30 is shown as 50%, and the test pins that display as it stands.
        LockRig.awaitOnMain(() -> "50%".equals(LockRig.text(detail, R.id.tv_power)));
        assertEquals(detail.getString(R.string.online), LockRig.text(detail, R.id.tv_online));
        // This lock also shows network_signal on tv_wifi.
        assertEquals(detail.getString(R.string.network_signal), LockRig.text(detail, R.id.tv_wifi));

        LockRig.tap(HomeRig.shownRow(detail.findViewById(R.id.tv_lock_record)));
        LockRecordActivity records = LockRig.openNext(detail, LockRecordActivity.class);
        LockRig.awaitRows(list(records, LockRecordFragment.class), 2);   // today's header and the opening
    }

    /** A lock added on Home's "Add device" -> "I9" and named is bound, and its pages load. */
    @Test
    public void anI9AddedAndNamedIsBoundAndItsRecordsLoad() {
        // Home is started with an empty intent, and its HomeFragment is then found by the tag
        // "HomeFragment".
        HomeActivity home = LockRig.open(HomeActivity.class, new Intent());
        LockRig.tap(HomeRig.shownRow(home.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView().findViewById(R.id.iv_add_device)));
        DeviceListActivity list = LockRig.openNext(home, DeviceListActivity.class);
        LockRig.tap(HomeRig.shown(HomeRig.row(list.findViewById(R.id.recycler_view_content), R.id.tv_device_name, "I9"), "I9"));
        SelectedSceneActivity naming = LockRig.openNext(list, SelectedSceneActivity.class);
        ((EditText) naming.findViewById(R.id.et_device_name)).setText("Frontdoor");
        // Tapping WDevice_GLW binds the named lock to the user on the server.
        LockRig.tap(HomeRig.shownRow(naming.findViewById(R.id.WDevice_GLW)));
        // Binding leaves exactly one I9 device, and its id is then used as the lock id.
        LockRig.awaitOnMain(() -> rig.server.home.deviceIdsOf(rig.userId, "I9").size() == 1);
        String lockId = rig.server.home.deviceIdsOf(rig.userId, "I9").get(0);
        // The name typed on the naming screen reached the server.
        assertEquals("Frontdoor", rig.server.home.nameOf(lockId));

        rig.locks.recordOpening(lockId, "Mum", 2, System.currentTimeMillis() / 1000 - 60);   // the new lock opens
        Intent card = rig.tapHomeCard(lockId);
        IntelligentDoorLockDetailsActivity detail = LockRig.open(IntelligentDoorLockDetailsActivity.class, card);
        LockRig.tap(HomeRig.shownRow(detail.findViewById(R.id.tv_lock_record)));
        LockRecordActivity records = LockRig.openNext(detail, LockRecordActivity.class);
        LockRig.awaitRows(list(records, LockRecordFragment.class), 2);   // today's header and the opening
    }

    /**
     * Returns the RecyclerView of the first attached fragment of the given type. It fails the test
     * if that fragment's view holds no RecyclerView, or if no such fragment is attached.
     */
    private static RecyclerView list(LockRecordActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                RecyclerView rv = findRecycler(f.getView());
                assertTrue(rv != null);
                return rv;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Depth-first search from v, checking v itself first and then children in index order,
     * returning the first RecyclerView met or null if there is none. It is package-visible so
     * LockAntiHijackTest can use it.
     */
    static RecyclerView findRecycler(android.view.View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The lock's messages of two days, each day under its own header; a message with a video opens it. */
    @Test
    public void messagesOfTwoDaysGetTwoHeadersAndAVideoOpens() {
        rig.locks.giveLock(rig.userId, "LK300", "L6", "Side door");
        long now = System.currentTimeMillis() / 1000;
        // Two messages two days apart, so each falls under its own date header.
        rig.locks.reportMessage("LK300", 1, "low battery", now - 2 * 86400);
        rig.locks.reportMessage("LK300", 8, "someone at the door", now - 10);
        Intent start = new Intent().putExtra("intent_bean", LockRig.bean("LK300", "L6", "Side door"));
        LockRecordActivity records = LockRig.open(LockRecordActivity.class, start);
        LockRig.tap(HomeRig.shownRow(records.findViewById(R.id.fragment_rb_right)));
        // The loop keeps the last LockMsgFragment attached after the switch to the messages tab.
        LockMsgFragment messages = null;
        for (android.support.v4.app.Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockMsgFragment) messages = (LockMsgFragment) f;
        }
        // Two headers and two messages make four rows.
        LockRig.awaitRows(findRecycler(messages.getView()), 4);
        HomeRig.awaitSettled();
        HomeRig.tap(HomeRig.row(messages.getView(), R.id.tv_msg, "someone at the door").findViewById(R.id.tv_msg));   // its video
        // Tapping that message's text starts BrowserActivity.
        assertEquals(BrowserActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
    }
}
