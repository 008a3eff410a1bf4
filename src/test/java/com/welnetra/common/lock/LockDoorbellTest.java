/*
 * Drives the doorbell and person-detection screens of a lock under Robolectric against the rig's
 * local server. Each check confirms that a choice made on a screen reaches the server's record for
 * the device and shows again when the screen is reopened. Every test gets a fresh LockRig with the
 * logged-in user owning lock LK800. Screens are opened directly with an intent carrying that
 * lock's bean, or reached as a user would: tap a row, then let openNext open the activity the
 * previous screen started. Server answers arrive off the main thread, so results are polled with
 * awaitOnMain rather than read at once.
 */
package com.welnetra.common.lock;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.welnetra.common.R;
import com.welnetra.common.adapter.DoorbellNotifyAdapter;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AutoAlarmActivity;
import com.welnetra.common.ui.activity.DoorbellActivity;
import com.welnetra.common.ui.activity.HumanBodyNotifyActivity;
import com.welnetra.common.ui.activity.LockSettingsActivity;
import com.welnetra.common.ui.activity.ModeSelActivity;
import com.welnetra.common.ui.activity.MoveDetectActivity;
import com.welnetra.common.ui.activity.PowerModeActivity;
import com.welnetra.common.ui.activity.RemindActivity;
import com.welnetra.common.ui.activity.SelResponseRateActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** How a doorbell press reminds the owner, and PIR (person) detection. */
@RunWith(RobolectricTestRunner.class)
public class LockDoorbellTest {

    /**
     * Replaced in each setUp, so no server, user or lock carries over between tests.
     */
    private LockRig rig;
    /**
     * Intent for opening screens directly; its id, type tag and name must match the lock given in
     * setUp, or the screens would ask the server about a device the user does not own.
     */
    private Intent start;

    @Before
    public void setUp() throws Exception {
        // start() registers and logs in, which sets userId, so it has to run before giveLock uses
        // that id.
        rig = new LockRig().start();
        rig.locks.giveLock(rig.userId, "LK800", "I10M", "Front door");
        start = new Intent().putExtra("intent_bean", LockRig.bean("LK800", "I10M", "Front door"));
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp; the next test starts its own.
        rig.stop();
    }

    @Test
    public void doorbellRemindsByPhoneCallOnceChosen() {
        // Before any choice is made, the doorbell screen is expected to show the message reminder.
        LockSettingsActivity settings = LockRig.open(LockSettingsActivity.class, start);
        LockRig.tap(HomeRig.shownRow(settings.findViewById(R.id.tv_doorbell_notify)));
        DoorbellActivity bell = LockRig.openNext(settings, DoorbellActivity.class);
        // Polled because the reminder label is only filled in once the server's settings answer
        // reaches the main thread.
        LockRig.awaitOnMain(() -> bell.getString(R.string.receive_message_reminder).equals(LockRig.text(bell, R.id.tv_remind)));

        LockRig.tap(HomeRig.shownRow(bell.findViewById(R.id.rl_remind)));
        RemindActivity remind = LockRig.openNext(bell, RemindActivity.class);
        RecyclerView options = remind.findViewById(R.id.recycler_view);
        // Picks the third option (index 2); the assertion below expects it to be stored as
        // bell_push "2".
        LockRig.tap(HomeRig.shownRow(HomeRig.rowAt(options, 2)));
        // The right-hand nav text confirms the choice, and the test waits for the screen to finish
        // before reading the stored setting.
        LockRig.tap(HomeRig.shownRow(remind.findViewById(R.id.NavBar_RightText)));
        LockRig.awaitOnMain(remind::isFinishing);
        assertEquals("2", rig.locks.settingOf("LK800", "bell_push"));

        // Reopened from scratch so the phone-reminder label must come from the saved setting, not
        // from state left in the earlier screen.
        DoorbellActivity again = LockRig.open(DoorbellActivity.class, start);
        LockRig.awaitOnMain(() -> again.getString(R.string.receive_phone_reminder).equals(LockRig.text(again, R.id.tv_remind)));
    }

    /** Rule: a member's bell switch speaks for that member alone, and a refused change closes the wait and turns back. */
    @Test
    public void aMembersBellSwitchIsSentForThatMemberAndTurnsBackWhenRefused() throws Exception {
        // Copy-on-write because the server handler adds from a network thread while the test reads
        // on the main thread.
        List<String> sent = new CopyOnWriteArrayList<>();
        // The handler sees every request by name; only device_share_bell is recorded, by the
        // share_uid it was sent for.
        rig.server.add((name, p) -> {
            if ("device_share_bell".equals(name)) sent.add(String.valueOf(p.get("share_uid")));
            return null;                                   // an answer this server does not give: refused
        });
        DoorbellActivity bell = LockRig.open(DoorbellActivity.class, start);
        RecyclerView members = LockDashboardTest.findRecycler(bell.findViewById(R.id.recycle_list));
        HomeRig.awaitSettled();                            // the stand-in lists no members: the test gives them
        // The activity's adapter is read through reflection so the test can hand it rows directly.
        java.lang.reflect.Field field = DoorbellActivity.class.getDeclaredField("adapter");
        field.setAccessible(true);
        DoorbellNotifyAdapter adapter = (DoorbellNotifyAdapter) field.get(bell);
        // The activity's own adapter is put on the found list so the rows the test supplies are
        // drawn with the activity's switch handling.
        members.setAdapter(adapter);
        // Member 7 is shown first with bell_push 1, so its row's switch starts out on.
        adapter.setItems(new ArrayList<>(Collections.singletonList(member(7, 1))));
        LockRig.awaitRows(members, 1);
        // The same row is then rebound to member 8 with bell_push 0; the checks below show the
        // switch takes 8's off state and that rebinding sent nothing for either member.
        adapter.setItems(new ArrayList<>(Collections.singletonList(member(8, 0))));   // the row now shows another member
        HomeRig.awaitSettled();
        CompoundButton push = HomeRig.rowAt(members, 0).findViewById(R.id.switch_view);
        assertFalse(push.isChecked());
        assertEquals(Collections.emptyList(), sent);

        // One tap on the rebound row's switch must produce one request, and it must name member 8.
        LockRig.tap(push);
        // Waits both for the request to be recorded and for the progress dialog to close, since
        // the refusal is handled only after the answer comes back.
        LockRig.awaitOnMain(() -> !sent.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        HomeRig.awaitSettled();
        // Exactly one entry, "8": nothing was sent for member 7, who was shown in this row
        // earlier.
        assertEquals(Collections.singletonList("8"), sent);
        // The row is looked up again after the refusal, and its switch is expected back at off.
        assertFalse(((CompoundButton) HomeRig.rowAt(members, 0).findViewById(R.id.switch_view)).isChecked());
    }

    /**
     * Builds one member row with the keys the doorbell adapter reads; for uid 7 it gives nickname
     * "Member 7" and tel "13600000007".
     */
    private static Map<String, Object> member(int uid, int bellPush) {
        Map<String, Object> member = new HashMap<>();
        member.put("share_uid", uid);
        member.put("share_nickname", "Member " + uid);
        member.put("tel", "1360000000" + uid);
        member.put("bell_push", bellPush);
        return member;
    }

    @Test
    public void personDetectionAndItsPushAreSaved() {
        LockSettingsActivity settings = LockRig.open(LockSettingsActivity.class, start);
        LockRig.settle(300);   // the counts (with pri_switch / pri_push) arrive first
        // Reached through the settings row so the detection screen is started the way the app
        // starts it.
        LockRig.tap(HomeRig.shownRow(settings.findViewById(R.id.tv_detection_notify)));
        HumanBodyNotifyActivity pir = LockRig.openNext(settings, HumanBodyNotifyActivity.class);
        assertEquals(View.GONE, pir.findViewById(R.id.ev_set_sensitivity).getVisibility());   // a doorbell's row, not a lock's

        // The message-notify entry opens the push screen; tapping its stay-notify row is expected
        // to store pri_push "2" in the lock's settings.
        LockRig.tap(HomeRig.shownRow(pir.findViewById(R.id.ev_msg_notify)));
        MoveDetectActivity push = LockRig.openNext(pir, MoveDetectActivity.class);
        LockRig.tap(HomeRig.shownRow(push.findViewById(R.id.tv_stay_notify)));
        LockRig.awaitOnMain(() -> "2".equals(rig.locks.settingOf("LK800", "pri_push")));

        // the detection switch itself is one of the lock's own fields
        HumanBodyNotifyActivity pir2 = LockRig.open(HumanBodyNotifyActivity.class, start);
        // Unlike pri_push, the switch state is read with fieldOf on the home record, through
        // String.valueOf because that field need not be a String.
        EntryView detection = pir2.findViewById(R.id.ev_move_detection);
        LockRig.tap(HomeRig.shownRow(detection));
        LockRig.awaitOnMain(() -> "2".equals(String.valueOf(rig.server.home.fieldOf("LK800", "pri_switch"))));
        // The switch must also show as open once the server has taken the change.
        LockRig.awaitOnMain(detection::isSwitchOpen);
    }

    @Test
    public void alarmSoundAndPowerSavingAreSetOnTheLock() {
        // Uses the helper so the settings counts are in before the detection row is tapped.
        HumanBodyNotifyActivity pir = detection(start);
        LockRig.tap(HomeRig.shownRow(pir.findViewById(R.id.ev_auto_alarm_notify)));
        AutoAlarmActivity alarm = LockRig.openNext(pir, AutoAlarmActivity.class);
        // Turning auto alarm on is expected to store the default alarm sound's address in the
        // lock's stay_voice field.
        LockRig.tap(HomeRig.shownRow(alarm.findViewById(R.id.auto_alarm)));
        LockRig.awaitOnMain(() -> "http://media.alerts.example/voices/alarm.mp3".equals(rig.server.home.fieldOf("LK800", "stay_voice")));
        // The sound row is only tapped after it becomes visible, since a tap on a hidden row would
        // do nothing.
        LockRig.awaitOnMain(() -> alarm.findViewById(R.id.auto_alarm_voice).getVisibility() == View.VISIBLE);   // the sound row shows once on
        LockRig.tap(HomeRig.shownRow(alarm.findViewById(R.id.auto_alarm_voice)));
        // The latest dialog is the sound picker that the tap on the sound row just opened.
        Dialog sounds = ShadowDialog.getLatestDialog();
        LockRig.tap(HomeRig.shownRow(sounds.findViewById(R.id.tv_item_2)));         // the dog's bark
        LockRig.awaitOnMain(() -> "http://media.alerts.example/voices/dog.mp3".equals(rig.server.home.fieldOf("LK800", "stay_voice")));
        // Besides the stored address, the row's right text must change to the dog sound's name.
        LockRig.awaitOnMain(() -> alarm.getString(R.string.dog_voice).equals(((EntryView) alarm.findViewById(R.id.auto_alarm_voice)).getRightText()));

        LockRig.tap(HomeRig.shownRow(pir.findViewById(R.id.ev_ele_notify)));
        PowerModeActivity power = LockRig.openNext(pir, PowerModeActivity.class);
        HomeRig.awaitSettled();
        // The power-notify switch is expected to set power_save to "1".
        LockRig.tap(HomeRig.shownRow(power.findViewById(R.id.tv_power_notify)));
        LockRig.awaitOnMain(() -> "1".equals(String.valueOf(rig.server.home.fieldOf("LK800", "power_save"))));
        LockRig.tap(HomeRig.shownRow(power.findViewById(R.id.tv_power_mode_sel)));
        ModeSelActivity mode = LockRig.openNext(power, ModeSelActivity.class);
        // With power saving on, the mode screen is expected to show high mode selected.
        LockRig.awaitOnMain(((EntryView) mode.findViewById(R.id.tv_high_model))::isSwitchOpen);

        // A fresh detection screen must show both the alarm and power rows as open, read back from
        // the server.
        HumanBodyNotifyActivity again = LockRig.open(HumanBodyNotifyActivity.class, start);
        LockRig.awaitOnMain(() -> again.getString(R.string.is_open).equals(((EntryView) again.findViewById(R.id.ev_ele_notify)).getRightText()));
        assertEquals(again.getString(R.string.is_open), ((EntryView) again.findViewById(R.id.ev_auto_alarm_notify)).getRightText());

        LockRig.tap(HomeRig.shownRow(mode.findViewById(R.id.tv_general)));           // normal mode on: power saving off
        LockRig.awaitOnMain(((EntryView) mode.findViewById(R.id.tv_general))::isSwitchOpen);
        // Choosing normal mode writes power_save back to "0" and clears high mode, so only one of
        // the two modes is ever shown as on.
        assertEquals("0", String.valueOf(rig.server.home.fieldOf("LK800", "power_save")));
        assertFalse(((EntryView) mode.findViewById(R.id.tv_high_model)).isSwitchOpen());
    }

    @Test
    public void doorbellSensitivityIsChosen() {
        // A second device of type B1; unlike LK800, whose sensitivity row is hidden, this one's
        // detection screen is expected to show that row.
        rig.locks.giveLock(rig.userId, "BL100", "B1", "Doorbell");
        Intent bell = new Intent().putExtra("intent_bean", LockRig.bean("BL100", "B1", "Doorbell"));
        HumanBodyNotifyActivity pir = detection(bell);
        EntryView sensitivity = pir.findViewById(R.id.ev_set_sensitivity);
        // Before any choice, the sensitivity row is expected to read as low.
        LockRig.awaitOnMain(() -> pir.getString(R.string.low_response_rate).equals(sensitivity.getRightText()));

        LockRig.tap(sensitivity);
        SelResponseRateActivity rate = LockRig.openNext(pir, SelResponseRateActivity.class);
        // Choosing high rate is expected to store move_sensitive "3" and close the rate screen.
        LockRig.tap(HomeRig.shownRow(rate.findViewById(R.id.ev_high_rate)));
        LockRig.awaitOnMain(rate::isFinishing);
        assertEquals("3", String.valueOf(rig.server.home.fieldOf("BL100", "move_sensitive")));
        // Reopened with the same intent so the high-rate label must come from the stored field.
        HumanBodyNotifyActivity again = LockRig.open(HumanBodyNotifyActivity.class, bell);
        LockRig.awaitOnMain(() -> again.getString(R.string.high_response_rate).equals(
                ((EntryView) again.findViewById(R.id.ev_set_sensitivity)).getRightText()));
    }

    /** The settings page's person-detection row, once its counts are in. */
    private static HumanBodyNotifyActivity detection(Intent device) {
        LockSettingsActivity settings = LockRig.open(LockSettingsActivity.class, device);
        // Lets the settings page's counts arrive before its detection row is tapped.
        HomeRig.awaitSettled();
        LockRig.tap(HomeRig.shownRow(settings.findViewById(R.id.tv_detection_notify)));
        HumanBodyNotifyActivity pir = LockRig.openNext(settings, HumanBodyNotifyActivity.class);
        // Lets the detection screen's own first answers arrive before the caller reads its rows.
        HomeRig.awaitSettled();
        return pir;
    }
}
