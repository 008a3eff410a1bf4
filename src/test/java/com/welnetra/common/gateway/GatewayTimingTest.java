/*
 * Walks a socket's timer list end to end. It goes from SmartSocketActivity to TimingActivity,
 * which the test builds itself through an ActivityController so it can pause and resume it to come
 * back to the list, then to AddTimingActivity for adding and for editing. After each save it reads
 * the timer the server keeps for the gateway, and after each resume it reads the list rows. A
 * second test checks that SelectorBottonActivity returns the picked gang as its result.
 */
package com.welnetra.common.gateway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddTimingActivity;
import com.welnetra.common.ui.activity.SelectorBottonActivity;
import com.welnetra.common.ui.activity.SmartSocketActivity;
import com.welnetra.common.ui.activity.TimingActivity;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.welnetra.common.widget.wheelview.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A socket's timers: add, edit, switch off and delete (TimingActivity -> AddTimingActivity). */
@RunWith(RobolectricTestRunner.class)
public class GatewayTimingTest {

    private GatewayRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new GatewayRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void addEditSwitchOffAndDeleteATimer() {
        SmartSocketActivity socket = launch(SmartSocketActivity.class, childIntent(SmartSocketActivity.class, SOCKET, "G-C1", "Kettle"));
        tapNav(socket, R.id.device_info_ctrl_bar, "Timer");
        org.robolectric.android.controller.ActivityController<TimingActivity> page =
                org.robolectric.Robolectric.buildActivity(TimingActivity.class, shadowOf(socket).getNextStartedActivity()).setup();
        TimingActivity timers = page.get();

        // Add: "open at" 07:05 on Monday and Friday.
        tap(HomeRig.shownRow(timers.findViewById(R.id.NavBar_RightFirst)));
        // The right nav button shows a popup whose tv_open entry starts AddTimingActivity.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(HomeRig.shownRow(popup.getContentView().findViewById(R.id.tv_open)));
        AddTimingActivity add = launch(AddTimingActivity.class, shadowOf(timers).getNextStartedActivity());
        pickTime(add, 7, 5);
        // Days 1 and 5 are Monday and Friday in setDays' numbering from Sunday as 0.
        setDays(add, 1, 5);
        tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        // The wait ends when the save finishes the page; only then is the server read.
        awaitOnMain(add::isFinishing);
        Map<String, Object> task = rig.server.gateways.timersOf(GATEWAY).get(0);
        assertEquals("07:05:00", task.get("execute_time"));
        assertEquals(Arrays.asList("1", "5"), task.get("repeat"));
        assertEquals("1", ((Map<?, ?>) task.get("todo")).values().iterator().next());
        assertEquals(SOCKET, task.get("device_id"));

        // The list shows it; edit keeps the time and clears the days: it runs once.
        page.pause().resume();   // back on the list
        RecyclerView list = ((UniversalRVWithPullToRefresh) timers.findViewById(R.id.recycle_list)).getRecyclerView();
        // After the resume the wait is for the list's single row.
        awaitOnMain(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("07:05:00", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        String[] week = timers.getResources().getStringArray(R.array.week);
        // Day names are joined each with a trailing space: Monday and Friday give week[1], space,
        // week[5], space.
        assertEquals(week[1] + " " + week[5] + " ", ((TextView) row.findViewById(R.id.voice_date)).getText().toString());
        tap(HomeRig.shown(row, "07:05:00"));
        AddTimingActivity edit = launch(AddTimingActivity.class, shadowOf(timers).getNextStartedActivity());
        // No days given, so setDays unticks Monday and Friday and none stays ticked.
        setDays(edit);
        tap(HomeRig.shownRow(edit.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(edit::isFinishing);
        task = rig.server.gateways.timersOf(GATEWAY).get(0);
        assertEquals("07:05:00", task.get("execute_time"));
        // With no days, repeat is stored as an empty string rather than an empty list.
        assertEquals("", task.get("repeat"));

        // Switch it off, then delete it with a long press.
        page.pause().resume();
        // The day text reading the run-once string confirms the edited timer is the one shown.
        awaitOnMain(() -> count(list) == 1 && row(list, 0).findViewById(R.id.voice_date) != null
                && timers.getString(R.string.execute_once).equals(((TextView) row(list, 0).findViewById(R.id.voice_date)).getText().toString()));
        View once = row(list, 0);
        tap(HomeRig.shownRow(once.findViewById(R.id.switch_open)));
        awaitOnMain(() -> "0".equals(rig.server.gateways.timersOf(GATEWAY).get(0).get("switch")));
        // A long press on the row opens the confirm dialog, whose right button deletes.
        HomeRig.shownRow(once).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(HomeRig.shownRow(confirm.findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> rig.server.gateways.timersOf(GATEWAY).isEmpty());
        // The server list empties first, then the screen's list drops its row.
        awaitOnMain(() -> count(list) == 0);
    }

    @Test
    public void keyPickerReturnsTheChosenGang() {
        Intent pick = new Intent(com.welnetra.common.app.BaseContext.instance, SelectorBottonActivity.class);
        // The picker gets the wall switch's id and a username of 0, and lists the switch's three
        // gangs.
        pick.putExtra("intent_string", SWITCH);
        pick.putExtra("username", "0");
        SelectorBottonActivity screen = launch(SelectorBottonActivity.class, pick);
        RecyclerView list = (UniversalRecycleView) screen.findViewById(R.id.recycleView);
        awaitOnMain(() -> count(list) == 3);
        tap(HomeRig.shownRow(row(list, 2)));
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("2", result.getStringExtra("sub_id"));
        // sub_id is the tapped position as a string and sub_name that gang's default name.
        assertEquals("按键3", result.getStringExtra("sub_name"));
        assertTrue(screen.isFinishing());
    }

    /** Taps the time row and picks hour:minute in BottomTimeDialog. */
    private static void pickTime(AddTimingActivity screen, int hour, int minute) {
        tap(HomeRig.shownRow(screen.findViewById(R.id.ev_add_time)));
        // The time dialog is the latest dialog shown after tapping the time row.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LoopView) dialog.findViewById(R.id.loopView_hour)).setCurrentPosition(hour);
        ((LoopView) dialog.findViewById(R.id.loopView_second)).setCurrentPosition(minute);
        draw(dialog.findViewById(R.id.loopView_hour));
        draw(dialog.findViewById(R.id.loopView_second));
        tap(HomeRig.shownRow(dialog.findViewById(R.id.btn_done)));
    }

    /** Leaves exactly the given week days (0 Sunday .. 6 Saturday) ticked, by tapping the boxes. */
    private static void setDays(AddTimingActivity screen, Integer... days) {
        int[] ids = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
        for (int i = 0; i < 7; i++) {
            CheckBox box = (CheckBox) screen.findViewById(ids[i]);
            // A box is tapped only when its state differs from the wanted one, so repeating the
            // same days changes nothing; days are boxed Integers, so contains(i) matches the int
            // index.
            if (box.isChecked() != Arrays.asList(days).contains(i)) HomeRig.touch(HomeRig.reach(box));
        }
    }
}
