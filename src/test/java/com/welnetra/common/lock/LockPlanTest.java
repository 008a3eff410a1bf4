/*
 * Tests adding go-home plans on a lock under Robolectric against the rig's local server: a lock
 * user, a start and end time and some weekdays, stored and then listed. In setUp the user is given
 * lock LK500 with one lock user, Tom, and the screens are opened with both the lock's bean and the
 * inner lock id that giveLock returns. Times are set by tapping an entry and then calling
 * onTimeSelected directly. One test saves a plan and checks the stored times and the listed row.
 * The other checks that an end time equal to the start is refused.
 */
package com.welnetra.common.lock;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddGoHomePlanActivity;
import com.welnetra.common.ui.activity.GoHomePlanActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Go-home plans (a user expected home between two times on some weekdays). */
@RunWith(RobolectricTestRunner.class)
public class LockPlanTest {

    private LockRig rig;
    private Intent start;

    @Before
    public void setUp() throws Exception {
        rig = new LockRig().start();
        // giveLock returns the inner lock id, which the screens get as intent_sensor_id.
        String inner = rig.locks.giveLock(rig.userId, "LK500", "I9P", "Front door");
        // With this user in place, the add screen has a member to preset.
        rig.locks.addUser("LK500", "1", "Tom");
        // as the lock dashboard starts it: the bean and the gateway's lock id
        start = new Intent().putExtra("intent_bean", LockRig.bean("LK500", "I9P", "Front door"))
                .putExtra("intent_sensor_id", inner);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void planForTheLocksUserIsSavedAndListed() {
        GoHomePlanActivity plans = LockRig.open(GoHomePlanActivity.class, start);
        LockRig.tap(HomeRig.shownRow(plans.findViewById(R.id.NavBar_RightFirst)));
        AddGoHomePlanActivity add = LockRig.openNext(plans, AddGoHomePlanActivity.class);
        EntryView member = add.findViewById(R.id.ev_members);
        LockRig.awaitOnMain(() -> "Tom".equals(member.getRightText()));   // the lock's first user is preset

        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.ev_start_time)));
        // Start at 17:30; the end below is 19:00, later on the same day, so the times pass the
        // check.
        add.onTimeSelected("0", 17, 30);
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.ev_end_time)));
        add.onTimeSelected("0", 19, 0);
        ((CheckBox) add.findViewById(R.id.cb_monday)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.cb_tuesday)).setChecked(true);
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        // The add screen finishing is the sign that the save went through.
        LockRig.awaitOnMain(add::isFinishing);

        // The first stored plan keeps the times as zero-padded hour and minute strings.
        Map<String, Object> plan = rig.locks.plansOf("LK500").get(0);
        assertEquals("17:30", plan.get("begin"));
        assertEquals("19:00", plan.get("end"));

        GoHomePlanActivity again = LockRig.open(GoHomePlanActivity.class, start);
        RecyclerView rows = LockDashboardTest.findRecycler(again.findViewById(R.id.recycle_list));
        LockRig.awaitRows(rows, 1);
        // Monday and Tuesday are expected as entries 1 and 2 of the week array, each followed by a
        // space.
        String[] week = again.getResources().getStringArray(R.array.week);   // the row names the plan's days
        assertEquals(Arrays.asList(week[1] + " " + week[2] + " "), HomeRig.rowTexts(again.findViewById(R.id.recycle_list), R.id.voice_date));
        assertEquals(Arrays.asList(""), HomeRig.rowTexts(again.findViewById(R.id.recycle_list), R.id.tv_status));   // no bare "Status"
    }

    @Test
    public void endTimeMustFollowStartTime() {
        // Opened directly, with no list screen in front of it.
        AddGoHomePlanActivity add = LockRig.open(AddGoHomePlanActivity.class, start);
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.ev_start_time)));
        add.onTimeSelected("0", 8, 0);
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.ev_end_time)));
        // An end equal to the start is refused just as an earlier end would be.
        add.onTimeSelected("0", 8, 0);
        assertEquals(add.getString(R.string.plan_time_tips), ShadowToast.getTextOfLatestToast());
        // The refused end time is not kept; the entry goes back to its prompt.
        assertEquals(add.getString(R.string.Please_select_end_time), ((EntryView) add.findViewById(R.id.ev_end_time)).getRightText());
    }
}
