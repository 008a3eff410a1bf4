package com.welnetra.common.lock;

import android.content.Intent;

import com.welnetra.common.ui.activity.AddNameActivity;
import com.welnetra.common.ui.activity.AddOpenLockStyleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 40: the add-key screen waits for the lock's UPDATEUSER, then names the key it read. */
@RunWith(RobolectricTestRunner.class)
public class LockEnrolTest {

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
    public void aFingerReadOnTheLockLeadsToNamingIt() throws Exception {
        rig.locks.giveLock(rig.userId, "LK410", "I10M", "Back door");
        rig.tapHomeCard("LK410");                       // home binds the notify channel
        com.welnetra.common.adding.AddDeviceRig.subscribePushes();
        String userNum = rig.locks.addUser("LK410", "0", "Grandma");
        AddOpenLockStyleActivity enrol = LockRig.open(AddOpenLockStyleActivity.class, new Intent()
                .putExtra("intent_bean", LockRig.bean("LK410", "I10M", "Back door"))
                .putExtra("LOCK_USER_ID", userNum).putExtra("ACTION_TYPE", 2));
        LockRig.settle(300);
        String typeId = rig.locks.enrolKey("LK410", userNum, 2);
        LockRig.awaitOnMain(() -> shadowOf(enrol).peekNextStartedActivity() != null);
        Intent naming = shadowOf(enrol).getNextStartedActivity();
        assertEquals(AddNameActivity.class.getName(), naming.getComponent().getClassName());
        assertEquals(typeId, naming.getStringExtra("STYLE_TYPE_ID"));
    }
}
