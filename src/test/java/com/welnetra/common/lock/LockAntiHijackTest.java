/*
 * Exercises the lock's anti-hijack settings through Robolectric against LockRig's stub lock
 * server. It covers the emergency phone, entered through InputActivity, and fingerprints marked
 * for duress on StressActivity. setUp gives the user lock LK700 with one lock user who holds one
 * enrolled key, and builds the start intent the tests open screens with. The first test saves both
 * settings and then reopens the alert screen to see them loaded back. The second shows that a
 * refused phone number leaves nothing stored.
 */
package com.welnetra.common.lock;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.InputActivity;
import com.welnetra.common.ui.activity.LockSettingsActivity;
import com.welnetra.common.ui.activity.OpenLockCallActivity;
import com.welnetra.common.ui.activity.StressActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Anti-hijack: the emergency phone, and fingerprints that open under duress. */
@RunWith(RobolectricTestRunner.class)
public class LockAntiHijackTest {

    private LockRig rig;
    /**
     * Built once in setUp and reused, so every screen opened from it sees the same lock bean.
     */
    private Intent start;

    @Before
    public void setUp() throws Exception {
        rig = new LockRig().start();
        rig.locks.giveLock(rig.userId, "LK700", "I10M", "Front door");
        // addUser returns the user number that the key is then enrolled under.
        String userNum = rig.locks.addUser("LK700", "0", "Anna");
        // One enrolled key is why the stress list later shows exactly one row.
        rig.locks.enrolKey("LK700", userNum, 2);
        start = new Intent().putExtra("intent_bean", LockRig.bean("LK700", "I10M", "Front door"));
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void emergencyPhoneAndStressFingerprintAreSaved() {
        LockSettingsActivity settings = LockRig.open(LockSettingsActivity.class, start);
        LockRig.tap(HomeRig.shownRow(settings.findViewById(R.id.lock_open_alert)));
        OpenLockCallActivity alert = LockRig.openNext(settings, OpenLockCallActivity.class);
        EntryView fingers = alert.findViewById(R.id.et_stress_finger);
        // Before any change, the stress-finger count reads 0 in the unit_ones format.
        LockRig.awaitOnMain(() -> alert.getString(R.string.unit_ones, "0").equals(fingers.getRightText()));

        LockRig.tap(HomeRig.shownRow(alert.findViewById(R.id.ev_pressing_phone)));
        InputActivity input = LockRig.openNext(alert, InputActivity.class);
        ((TextView) input.findViewById(R.id.et_input)).setText("13912345678");
        LockRig.tap(HomeRig.shownRow(input.findViewById(R.id.NavBar_RightText)));
        LockRig.awaitOnMain(input::isFinishing);
        // Once InputActivity saves and finishes, the server holds the number under emergency_tel.
        assertEquals("13912345678", rig.locks.settingOf("LK700", "emergency_tel"));

        LockRig.tap(HomeRig.shownRow(alert.findViewById(R.id.et_stress_finger)));
        StressActivity stress = LockRig.openNext(alert, StressActivity.class);
        RecyclerView rows = LockDashboardTest.findRecycler(stress.findViewById(R.id.recycle_list));
        LockRig.awaitRows(rows, 1);
        // Tapping the only row sets that key's switch field to 1 on the server.
        LockRig.tap(HomeRig.shownRow(HomeRig.rowAt(rows, 0)));
        LockRig.awaitOnMain(() -> Integer.valueOf(1).equals(rig.locks.keysOf("LK700").get(0).get("switch")));

        // A fresh alert screen must load both values back: one stress finger and the saved phone.
        OpenLockCallActivity again = LockRig.open(OpenLockCallActivity.class, start);
        EntryView count = again.findViewById(R.id.et_stress_finger);
        LockRig.awaitOnMain(() -> again.getString(R.string.unit_ones, "1").equals(count.getRightText()));
        assertEquals("13912345678", ((EntryView) again.findViewById(R.id.ev_pressing_phone)).getRightText());
    }

    @Test
    public void aPhoneTheServerRefusesKeepsTheEditorOpen() {
        InputActivity input = LockRig.open(InputActivity.class, start);
        ((TextView) input.findViewById(R.id.et_input)).setText("12ab");
        LockRig.tap(HomeRig.shownRow(input.findViewById(R.id.NavBar_RightText)));
        // The refusal text comes from the server, so it is awaited. The editor then stays open and
        // emergency_tel stays empty.
        LockRig.awaitOnMain(() -> "手机号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(input.isFinishing());
        assertEquals("", rig.locks.settingOf("LK700", "emergency_tel"));
    }
}
