package com.welnetra.common.lock;

import android.content.Intent;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.LockMsgNotifyActivity;
import com.welnetra.common.ui.activity.LockSettingActivity;
import com.welnetra.common.ui.activity.LockSettingsActivity;
import com.welnetra.common.ui.activity.LockSwitchActivity;
import com.welnetra.common.ui.activity.LockVolumeActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 42: lock settings: volume, the lock's own switches, and which events are pushed. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

    private LockRig rig;
    private Intent start;

    @Before
    public void setUp() throws Exception {
        rig = new LockRig().start();
        rig.locks.giveLock(rig.userId, "LK600", "I10M", "Front door");
        // as the lock's live page starts its settings: the home card's bean
        start = new Intent().putExtra("intent_bean", LockRig.bean("LK600", "I10M", "Front door"));
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void volumeAndVirtualPasswordAreSetOnTheLock() {
        LockSettingsActivity settings = LockRig.open(LockSettingsActivity.class, start);
        LockRig.tap(settings.findViewById(R.id.ev_lock_setting));
        LockSettingActivity lock = LockRig.openNext(settings, LockSettingActivity.class);

        LockRig.tap(lock.findViewById(R.id.ev_lock_volume));
        LockVolumeActivity volume = LockRig.openNext(lock, LockVolumeActivity.class);
        LockRig.tap(volume.findViewById(R.id.tv_volume_low));
        LockRig.awaitOnMain(() -> "30".equals(rig.server.home.fieldOf("LK600", "lock_volume_value")));

        LockRig.tap(lock.findViewById(R.id.ev_lock_virtual_password));
        LockSwitchActivity virtual = LockRig.openNext(lock, LockSwitchActivity.class);
        EntryView entry = virtual.findViewById(R.id.ev_lock_switch);
        LockRig.settle(200);
        LockRig.tap(entry.findViewById(R.id.switch_view));
        LockRig.awaitOnMain(() -> "1".equals(String.valueOf(rig.server.home.fieldOf("LK600", "c_pwd_switch"))));
        LockRig.awaitOnMain(virtual::isFinishing);
    }

    @Test
    public void lowBatteryPushIsTurnedOffAndStaysOff() {
        LockSettingsActivity settings = LockRig.open(LockSettingsActivity.class, start);
        LockRig.tap(settings.findViewById(R.id.lock_message_notify));
        LockMsgNotifyActivity notify = LockRig.openNext(settings, LockMsgNotifyActivity.class);
        EntryView lowPower = notify.findViewById(R.id.ev_low_power);
        LockRig.awaitOnMain(lowPower::isSwitchOpen);          // the server's setting: on

        LockRig.tap(lowPower.findViewById(R.id.switch_view));
        LockRig.awaitOnMain(() -> "0".equals(rig.locks.settingOf("LK600", "battery_low_push")));
        assertFalse(((Switch) lowPower.findViewById(R.id.switch_view)).isChecked());

        LockMsgNotifyActivity again = LockRig.open(LockMsgNotifyActivity.class, start);
        LockRig.settle(300);
        assertFalse(((EntryView) again.findViewById(R.id.ev_low_power)).isSwitchOpen());
        assertTrue(((EntryView) again.findViewById(R.id.ev_open_record)).isSwitchOpen());
        assertEquals("1", rig.locks.settingOf("LK600", "open_push"));
    }
}
