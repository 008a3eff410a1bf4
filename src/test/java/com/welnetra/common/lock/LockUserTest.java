package com.welnetra.common.lock;

import com.welnetra.common.home.HomeRig;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddMemberActivity;
import com.welnetra.common.ui.activity.AddNameActivity;
import com.welnetra.common.ui.activity.AddOpenLockStyleActivity;
import com.welnetra.common.ui.activity.FamilyMemberActivity;
import com.welnetra.common.ui.activity.LockLogActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A lock's users, and the fingerprints, passwords and cards each one opens with. */
@RunWith(RobolectricTestRunner.class)
public class LockUserTest {

    private LockRig rig;
    /**
     * The start intent shared by the tests, carrying LK400's bean.
     */
    private Intent start;

    @Before
    public void setUp() throws Exception {
        rig = new LockRig().start();
        // The lock starts with no users, so the first one added is an admin.
        rig.locks.giveLock(rig.userId, "LK400", "I10M", "Back door");
        start = new Intent().putExtra("intent_bean", LockRig.bean("LK400", "I10M", "Back door"));
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void firstUserIsAnAdminNamedOnItsPageWithAFingerprint() {
        FamilyMemberActivity family = LockRig.open(FamilyMemberActivity.class, start);
        HomeRig.awaitSettled();
        LockRig.tap(HomeRig.shownRow(family.findViewById(R.id.tv_add_member)));

        AddMemberActivity member = LockRig.openNext(family, AddMemberActivity.class);
        assertEquals(0, member.getIntent().getIntExtra("ACTION_TYPE", -1));   // no users yet: an admin
        EntryView userId = member.findViewById(R.id.ev_user_id);
        LockRig.awaitOnMain(() -> "001".equals(userId.getRightText()));
        assertEquals("0", rig.locks.usersOf("LK400").get(0).get("user_category"));

        LockRig.tap(member.findViewById(R.id.ev_nick_name).findViewById(R.id.tv_input_name));   // a finger on the name: the field beside it takes one on the middle
        AddNameActivity name = LockRig.openNext(member, AddNameActivity.class);
        ((EditText) name.findViewById(R.id.et_name)).setText("Grandma");
        LockRig.tap(HomeRig.shownRow(name.findViewById(R.id.NavBar_RightText)));
        LockRig.awaitOnMain(name::isFinishing);
        assertEquals("Grandma", rig.locks.usersOf("LK400").get(0).get("nickname"));

        // the fingerprint header's add button asks the lock to enrol one for this user
        RecyclerView keys = LockDashboardTest.findRecycler(member.findViewById(R.id.recycle_view));
        // Three rows are shown before any key exists; row 0 holds the fingerprint header whose add
        // button is tapped.
        LockRig.awaitRows(keys, 3);
        LockRig.tap(HomeRig.shownRow(HomeRig.rowAt(keys, 0).findViewById(R.id.tv_add)));
        AddOpenLockStyleActivity enrol = LockRig.openNext(member, AddOpenLockStyleActivity.class);
        // The enrol screen is handed the new user's id, "001".
        assertEquals("001", enrol.getIntent().getStringExtra("LOCK_USER_ID"));
        HomeRig.awaitSettled();

        // the lock reports the finger it read; the user's page lists it and it can be named
        String typeId = rig.locks.enrolKey("LK400", "001", 2);
        Intent again = new Intent().putExtra("intent_bean", start.getSerializableExtra("intent_bean"))
                .putExtra("ACTION_TYPE", 0).putExtra("ITEM", (java.io.Serializable) rig.locks.usersOf("LK400").get(0));
        AddMemberActivity page = LockRig.open(AddMemberActivity.class, again);
        RecyclerView rows = LockDashboardTest.findRecycler(page.findViewById(R.id.recycle_view));
        // Four rows now, one more than before the enrolment: the new finger.
        LockRig.awaitRows(rows, 4);
        rows.getAdapter().notifyItemChanged(1);          // the finger, bound again alone, stays in its header's group
        HomeRig.awaitSettled();
        // A top margin of 0 shows that the finger row, rebound alone, kept its in-group layout.
        assertEquals(0, ((RecyclerView.LayoutParams) HomeRig.rowAt(rows, 1).getLayoutParams()).topMargin);
        // ACTION_TYPE 2 with user_id and STYLE_TYPE_ID aims the name screen at the key rather than
        // at the user.
        Intent naming = new Intent().putExtra("intent_bean", start.getSerializableExtra("intent_bean"))
                .putExtra("ACTION_TYPE", 2).putExtra("user_id", "001").putExtra("STYLE_TYPE_ID", typeId);
        AddNameActivity keyName = LockRig.open(AddNameActivity.class, naming);
        ((EditText) keyName.findViewById(R.id.et_name)).setText("Left thumb");
        LockRig.tap(HomeRig.shownRow(keyName.findViewById(R.id.NavBar_RightText)));
        LockRig.awaitOnMain(keyName::isFinishing);
        // The lock's first key is the finger just enrolled, now carrying the given name.
        Map<String, Object> finger = rig.locks.keysOf("LK400").get(0);
        assertEquals("Left thumb", finger.get("name"));

        FamilyMemberActivity list = LockRig.open(FamilyMemberActivity.class, start);
        RecyclerView users = LockDashboardTest.findRecycler(list.findViewById(R.id.recycleView));
        LockRig.awaitRows(users, 1);
        HomeRig.awaitSettled();
        android.widget.TextView style = HomeRig.rowAt(users, 0).findViewById(R.id.tv_open_style);
        // The user list's row shows the way this user opens the lock.
        assertEquals("Fingerprint", style.getText().toString());   // the user opens with the fingerprint
    }

    @Test
    public void logListsTheUsersAndKeysAddedNewestFirst() {
        rig.locks.addUser("LK400", "0", "Grandma");   // made on the lock's keypad
        rig.locks.enrolKey("LK400", "001", 2);
        FamilyMemberActivity family = LockRig.open(FamilyMemberActivity.class, start);
        HomeRig.awaitSettled();
        // The family page's nav bar right text opens the log.
        LockRig.tap(HomeRig.shownRow(family.findViewById(R.id.NavBar_RightText)));
        LockLogActivity log = LockRig.openNext(family, LockLogActivity.class);

        RecyclerView rows = LockDashboardTest.findRecycler(log.findViewById(R.id.recycle_view));
        LockRig.awaitRows(rows, 3);                     // today's header and the two entries
        HomeRig.awaitSettled();
        // row 0 is the day's header
        assertEquals(Arrays.asList("用户 001 添加指纹", "添加管理员 001"), HomeRig.rowTexts(rows, R.id.tv_msg).subList(1, 3));
    }

    /** The add-key screen waits for the lock's UPDATEUSER, then names the key it read. */
    @Test
    public void aFingerReadOnTheLockLeadsToNamingIt() throws Exception {
        // A second lock is used so that it can be bound through its home card below.
        rig.locks.giveLock(rig.userId, "LK410", "I10M", "Back door");
        rig.tapHomeCard("LK410");                       // home binds the notify channel
        // Push subscription is set up before the lock reports anything, so the report has a
        // receiver.
        com.welnetra.common.adding.AddDeviceRig.subscribePushes();
        // addUser returns the user number that the enrol screen is given.
        String userNum = rig.locks.addUser("LK410", "0", "Grandma");
        AddOpenLockStyleActivity enrol = LockRig.open(AddOpenLockStyleActivity.class, new Intent()
                .putExtra("intent_bean", LockRig.bean("LK410", "I10M", "Back door"))
                .putExtra("LOCK_USER_ID", userNum).putExtra("ACTION_TYPE", 2));
        // The pause lets the enrol screen finish opening before the lock reports the finger.
        LockRig.settle(300);
        String typeId = rig.locks.enrolKey("LK410", userNum, 2);
        // Waiting for a started activity, then checking it is the naming screen for the same key
        // type id.
        LockRig.awaitOnMain(() -> shadowOf(enrol).peekNextStartedActivity() != null);
        Intent naming = shadowOf(enrol).getNextStartedActivity();
        assertEquals(AddNameActivity.class.getName(), naming.getComponent().getClassName());
        assertEquals(typeId, naming.getStringExtra("STYLE_TYPE_ID"));
    }

    /** Rule: once the add-key screen is closed, the lock's later UPDATEUSER names nothing. */
    @Test
    public void aClosedAddKeyScreenNamesNothing() throws Exception {
        rig.locks.giveLock(rig.userId, "LK410", "I10M", "Back door");
        rig.tapHomeCard("LK410");
        com.welnetra.common.adding.AddDeviceRig.subscribePushes();
        String userNum = rig.locks.addUser("LK410", "0", "Grandma");
        // Built with a controller so the test can drive the screen through pause, stop and
        // destroy.
        ActivityController<AddOpenLockStyleActivity> enrol = Robolectric.buildActivity(AddOpenLockStyleActivity.class, new Intent()
                .putExtra("intent_bean", LockRig.bean("LK410", "I10M", "Back door"))
                .putExtra("LOCK_USER_ID", userNum).putExtra("ACTION_TYPE", 2)).setup();
        LockRig.settle(300);
        // The nav bar's left button closes the screen as a user would.
        LockRig.tap(enrol.get().findViewById(R.id.NavBar_LeftFirst));
        enrol.pause().stop().destroy();
        rig.locks.enrolKey("LK410", userNum, 2);
        // A full second is allowed for the late report to arrive and act, if it were going to.
        LockRig.settle(1000);
        // Nothing was started from the closed screen.
        assertNull(shadowOf(enrol.get()).peekNextStartedActivity());
    }
}
