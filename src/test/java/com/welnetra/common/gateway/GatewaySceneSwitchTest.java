/*
 * Walks a four-key scene switch's key programming across five screens, taking each next screen
 * from the intent the previous one started. Key 1 is given one command, gang one of the three-gang
 * switch on, and the flow returns to the task page. Saving there stores the programme on the
 * server under key index 0. The task page is then reopened from the keys list to check that the
 * saved programme is read back with its device name and command label.
 */
package com.welnetra.common.gateway;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddSubtaskActivity;
import com.welnetra.common.ui.activity.AddTaskActivity;
import com.welnetra.common.ui.activity.DeviceSettingsActivity;
import com.welnetra.common.ui.activity.SceneSwitchEditActivity;
import com.welnetra.common.ui.activity.SceneSwitchTaskActivity;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Programme a scene switch's key (SceneSwitchEdit -> SceneSwitchTask -> AddTask -> AddSubtask). */
@RunWith(RobolectricTestRunner.class)
public class GatewaySceneSwitchTest {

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
    public void keyOneIsProgrammedToSwitchGangOneOn() {
        DeviceSettingsActivity settings = launch(DeviceSettingsActivity.class,
                childIntent(DeviceSettingsActivity.class, SCENE_SWITCH, "G-S-K4", "Scene keys"));
        tap(HomeRig.shownRow(settings.findViewById(R.id.ev_keystroke_setting)));
        SceneSwitchEditActivity keys = launch(SceneSwitchEditActivity.class, shadowOf(settings).getNextStartedActivity());
        RecyclerView keyList = (RecyclerView) keys.findViewById(R.id.recycle_view);
        // Four rows, one per key of the four-key switch.
        awaitOnMain(() -> count(keyList) == 4);
        tap(row(keyList, 0));

        // Kept as a controller rather than launched so the intent returning from AddSubtask can be
        // delivered to this same page later.
        ActivityController<SceneSwitchTaskActivity> taskPage =
                Robolectric.buildActivity(SceneSwitchTaskActivity.class, shadowOf(keys).getNextStartedActivity()).setup();
        SceneSwitchTaskActivity tasks = taskPage.get();
        // Lets the page's first answers arrive before add is tapped.
        settle(300);
        tap(HomeRig.shownRow(tasks.findViewById(R.id.tv_add_task)));
        AddTaskActivity devices = launch(AddTaskActivity.class, shadowOf(tasks).getNextStartedActivity());
        RecyclerView deviceList = (UniversalRecycleView) devices.findViewById(R.id.task_list);
        // Only switch, socket and curtain are listed; the door sensor and the scene switch itself
        // are not offered as targets.
        awaitOnMain(() -> count(deviceList) == 3);            // the switch, the socket, the curtain
        tap(HomeRig.shownRow(row(deviceList, 0)));
        AddSubtaskActivity commands = launch(AddSubtaskActivity.class, shadowOf(devices).getNextStartedActivity());
        RecyclerView commandList = (UniversalRecycleView) commands.findViewById(R.id.task_list);
        // Three gangs with on and off each make six commands, and row 0 is gang one on.
        awaitOnMain(() -> count(commandList) == 6);           // each of 3 gangs on / off
        tap(HomeRig.shownRow(row(commandList, 0)));

        Intent back = shadowOf(commands).getNextStartedActivity();
        // With CLEAR_TOP the return lands on the existing task page rather than a new one, so it
        // is delivered to that page with newIntent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        taskPage.newIntent(back);
        RecyclerView taskList = (RecyclerView) tasks.findViewById(R.id.recycle_view);
        assertEquals(1, count(taskList));
        // The command's label as the task row shows it.
        assertEquals("按键1开", ((TextView) row(taskList, 0).findViewById(R.id.tv_device_features)).getText().toString());
        // The right nav text saves the programme, and the page finishes once the server has
        // answered.
        tap(HomeRig.shownRow(tasks.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(tasks::isFinishing);

        List<Object> programme = rig.server.gateways.programmeOf(SCENE_SWITCH, 0);
        assertEquals(1, programme.size());
        // The stored entry sets switch_1 to 1, key 1's one command.
        assertTrue(programme.get(0).toString().contains("switch_1=1"));

        // Opened again, the key shows its programme.
        SceneSwitchTaskActivity again = launch(SceneSwitchTaskActivity.class, reopen(keys));
        RecyclerView againList = (RecyclerView) again.findViewById(R.id.recycle_view);
        awaitOnMain(() -> count(againList) == 1);
        assertEquals("Hall switch", ((TextView) row(againList, 0).findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("按键1开", ((TextView) row(againList, 0).findViewById(R.id.tv_device_features)).getText().toString());
    }

    /**
     * Taps key 1 again in the keys list and returns the task-page intent that the tap starts.
     */
    private static Intent reopen(SceneSwitchEditActivity keys) {
        tap(row((RecyclerView) keys.findViewById(R.id.recycle_view), 0));
        return shadowOf(keys).getNextStartedActivity();
    }
}
