package com.welnetra.common.lock;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;

import com.warkiz.widget.IndicatorSeekBar;
import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.LockBackLightActivity;
import com.welnetra.common.ui.activity.LockMsgNotifyActivity;
import com.welnetra.common.ui.activity.LockSettingActivity;
import com.welnetra.common.ui.activity.LockSettingsActivity;
import com.welnetra.common.ui.activity.LockSwitchActivity;
import com.welnetra.common.ui.activity.LockVolumeActivity;
import com.welnetra.common.ui.activity.OpenLockActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Lock settings: volume, the lock's own switches, and which events are pushed. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

    private LockRig rig;
    /**
     * The intent shared by the tests, so every screen opened directly sees the same bean and
     * addresses the same lock.
     */
    private Intent start;

    @Before
    public void setUp() throws Exception {
        // The rig is started before the lock is given, because the lock is registered under the
        // running rig's user id.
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
        LockRig.tap(HomeRig.shownRow(settings.findViewById(R.id.ev_lock_setting)));
        LockSettingActivity lock = LockRig.openNext(settings, LockSettingActivity.class);

        // The volume page is reached from the lock-settings page, which stays open so its
        // virtual-password row can be tapped afterwards.
        LockRig.tap(HomeRig.shownRow(lock.findViewById(R.id.ev_lock_volume)));
        LockVolumeActivity volume = LockRig.openNext(lock, LockVolumeActivity.class);
        // Tapping the low option sends the change; the wait below shows that this option is stored
        // on the server as "30".
        LockRig.tap(HomeRig.shownRow(volume.findViewById(R.id.tv_volume_low)));
        LockRig.awaitOnMain(() -> "30".equals(rig.server.home.fieldOf("LK600", "lock_volume_value")));

        LockRig.tap(HomeRig.shownRow(lock.findViewById(R.id.ev_lock_virtual_password)));
        LockSwitchActivity virtual = LockRig.openNext(lock, LockSwitchActivity.class);
        EntryView entry = virtual.findViewById(R.id.ev_lock_switch);
        // A short pause lets the work queued by the switch page's opening run before the switch is
        // tapped.
        LockRig.settle(200);
        LockRig.tap(HomeRig.shownRow(entry));
        // String.valueOf makes the check pass whether the field is stored as the number 1 or the
        // text "1".
        LockRig.awaitOnMain(() -> "1".equals(String.valueOf(rig.server.home.fieldOf("LK600", "c_pwd_switch"))));
        // The switch page is expected to close itself after the change, so waiting on isFinishing
        // checks that as well.
        LockRig.awaitOnMain(virtual::isFinishing);
    }

    @Test
    public void lowBatteryPushIsTurnedOffAndStaysOff() {
        LockSettingsActivity settings = LockRig.open(LockSettingsActivity.class, start);
        LockRig.tap(HomeRig.shownRow(settings.findViewById(R.id.lock_message_notify)));
        LockMsgNotifyActivity notify = LockRig.openNext(settings, LockMsgNotifyActivity.class);
        EntryView lowPower = notify.findViewById(R.id.ev_low_power);
        // Waiting until the switch shows the loaded value keeps the tap below from racing the
        // page's first load.
        LockRig.awaitOnMain(lowPower::isSwitchOpen);          // the server's setting: on

        LockRig.tap(HomeRig.shownRow(lowPower));
        LockRig.awaitOnMain(() -> "0".equals(rig.locks.settingOf("LK600", "battery_low_push")));
        LockRig.awaitOnMain(() -> !((Switch) lowPower.findViewById(R.id.switch_view)).isChecked());   // the answer is in

        // A second page shows what is read back from the lock, not what the first page's views
        // still hold.
        LockMsgNotifyActivity again = LockRig.open(LockMsgNotifyActivity.class, start);
        HomeRig.awaitSettled();
        assertFalse(((EntryView) again.findViewById(R.id.ev_low_power)).isSwitchOpen());
        // The open-record push was not touched by the low-power tap: it stays on, on screen and on
        // the lock.
        assertTrue(((EntryView) again.findViewById(R.id.ev_open_record)).isSwitchOpen());
        assertEquals("1", rig.locks.settingOf("LK600", "open_push"));
    }

    @Test
    public void backlightIsSetByDraggingTheBar() {
        LockSettingActivity lock = lockSettings();
        LockRig.tap(HomeRig.shownRow(lock.findViewById(R.id.ev_lock_back_light)));
        LockBackLightActivity light = LockRig.openNext(lock, LockBackLightActivity.class);
        IndicatorSeekBar bar = light.findViewById(R.id.thumb_seekBar);
        // The bar first shows the 50 the lock reports; a drag made before that load could be
        // overwritten by it.
        LockRig.awaitOnMain(() -> bar.getProgress() == 50);   // what the lock reports
        HomeRig.awaitSettled();

        // The drag lifts at 0.8 of the bar's width; the progress this maps to depends on the bar's
        // own scale, so the test reads it back instead of predicting it.
        drag(bar, 0.8f);
        int chosen = bar.getProgress();
        // The test only requires that the value moved away from the loaded 50.
        assertNotEquals(50, chosen);
        // Both sides are compared as text so a numeric or string field matches the same progress.
        LockRig.awaitOnMain(() -> String.valueOf(chosen).equals(String.valueOf(rig.server.home.fieldOf("LK600", "display_light_value"))));
        LockBackLightActivity again = LockRig.open(LockBackLightActivity.class, start);
        // A freshly opened page must show the chosen value again, loaded from the server.
        LockRig.awaitOnMain(() -> ((IndicatorSeekBar) again.findViewById(R.id.thumb_seekBar)).getProgress() == chosen);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void normallyOpenPlanIsSavedAndShownAgain() {
        LockSettingActivity lock = lockSettings();
        LockRig.tap(HomeRig.shownRow(lock.findViewById(R.id.ev_lock_time_frame)));
        OpenLockActivity open = LockRig.openNext(lock, OpenLockActivity.class);
        HomeRig.awaitSettled();                                   // none set yet
        // The plan switch is turned on first, so the saved plan carries switch "1".
        LockRig.tap(HomeRig.shownRow(open.findViewById(R.id.ev_open_lock)));
        LockRig.tap(HomeRig.shownRow(open.findViewById(R.id.ev_start_time)));
        // onTimeSelected is called directly with hour 8 and minute 0; "0" is passed as the first
        // argument in both calls.
        open.onTimeSelected("0", 8, 0);                           // the time dialog's answer
        LockRig.tap(HomeRig.shownRow(open.findViewById(R.id.ev_end_time)));
        // 20:30 comes after 08:00, so this end time is accepted, unlike the case in the next test.
        open.onTimeSelected("0", 20, 30);
        LockRig.tap(HomeRig.shownRow(open.findViewById(R.id.ev_add_repeat)));   // every day...
        LockRig.tap(HomeRig.shownRow(open.findViewById(R.id.cb_sunday)));                                        // ...but Sunday
        // The nav bar's right text saves the plan; the page then finishes.
        LockRig.tap(HomeRig.shownRow(open.findViewById(R.id.NavBar_RightText)));
        LockRig.awaitOnMain(open::isFinishing);

        Map<String, Object> plan = rig.locks.normallyOpenOf("LK600");
        assertEquals("1", plan.get("switch"));
        Map<String, Object> data = (Map<String, Object>) plan.get("data");
        Map<String, Object> period = ((List<Map<String, Object>>) data.get("execute_time")).get(0);
        // Times are stored with seconds: 8 and 0 become "08:00:00", and 20 and 30 become
        // "20:30:00".
        assertEquals("08:00:00", period.get("start"));
        assertEquals("20:30:00", period.get("end"));
        // Every day with Sunday unchecked leaves six day codes, "1" to "6".
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), data.get("repeat"));

        OpenLockActivity again = LockRig.open(OpenLockActivity.class, start);
        // The switch showing on marks the point where the saved plan has loaded into the new page.
        LockRig.awaitOnMain(((EntryView) again.findViewById(R.id.ev_open_lock))::isSwitchOpen);
        assertEquals("08:00:00", ((EntryView) again.findViewById(R.id.ev_start_time)).getRightText());
        // Sunday stays unchecked and Saturday checked, so the repeat days survive the round trip.
        assertFalse(((CheckBox) again.findViewById(R.id.cb_sunday)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_saturday)).isChecked());
    }

    @Test
    public void normallyOpenEndBeforeStartIsRefused() {
        OpenLockActivity open = LockRig.open(OpenLockActivity.class, start);
        HomeRig.awaitSettled();
        LockRig.tap(HomeRig.shownRow(open.findViewById(R.id.ev_start_time)));
        open.onTimeSelected("0", 8, 0);
        LockRig.tap(HomeRig.shownRow(open.findViewById(R.id.ev_end_time)));
        // 07:00 is before the 08:00 start, so the choice is refused at once with plan_time_tips.
        open.onTimeSelected("0", 7, 0);
        assertEquals(open.getString(R.string.plan_time_tips), ShadowToast.getTextOfLatestToast());

        LockRig.tap(HomeRig.shownRow(open.findViewById(R.id.NavBar_RightText)));
        // Saving afterwards is refused with end_time_tips, a message different from the one shown
        // on selection.
        assertEquals(open.getString(R.string.end_time_tips), ShadowToast.getTextOfLatestToast());
        HomeRig.awaitSettled();
        assertNull(rig.locks.normallyOpenOf("LK600"));
    }

    /** Settings page, then its lock-settings row, as the live page's settings button leads there. */
    private LockSettingActivity lockSettings() {
        // Built from the same start intent as the tests, so the page chain addresses LK600.
        LockSettingsActivity settings = LockRig.open(LockSettingsActivity.class, start);
        LockRig.tap(HomeRig.shownRow(settings.findViewById(R.id.ev_lock_setting)));
        return LockRig.openNext(settings, LockSettingActivity.class);
    }

    /** A finger put down on the bar at its middle and lifted at fraction of its width. */
    private static void drag(IndicatorSeekBar bar, float fraction) {
        // Robolectric lays out no window, so the bar is measured and laid out at 1000 by 100 px by
        // hand. Without this its width would be zero and touch positions would map to nothing;
        // with it, fraction 0.8 lands at x = 800.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        // All three events share down time t and are spaced 50 ms apart, so the bar sees a down,
        // then a move, then an up.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x = 500, y = 50, the centre of the 1000 by 100 area.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 1000 * fraction, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1000 * fraction, 50, 0));
    }
}
