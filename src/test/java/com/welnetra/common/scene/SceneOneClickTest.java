/*
 * Covers one-click scenes through their screens, against the stubbed server from SceneRig.rig. The
 * first test creates a scene named Evening with an icon and one switch task, saves it, finds it on
 * the smart page's execute list and runs it. It then checks that the gateway's switch field
 * changes. The second test seeds a two-task scene on the server, opens it from the list, and swaps
 * the first task's command through the command picker. After saving, it checks that each task
 * keeps the sub_id it was seeded with. Task choices come back to the ActivityController as new
 * intents, and the icon screen's result goes back through SceneRig.deliver.
 */
package com.welnetra.common.scene;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.gateway.GatewayRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddSubtaskActivity;
import com.welnetra.common.ui.activity.IconActivity;
import com.welnetra.common.ui.activity.IntelligentActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import stubs.server.SceneRoutes;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A one-click scene (smart page sheet -> OneClickExecution -> Icon, AddTask, AddSubtask). */
@RunWith(RobolectricTestRunner.class)
public class SceneOneClickTest {

    /**
     * Set fresh in setUp and stopped in tearDown, so server state does not carry between tests.
     */
    private GatewayRig rig;

    @Before
    public void setUp() throws Exception {
        rig = SceneRig.rig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void oneClickSceneIsSavedAndListedAndRuns() {
        IntelligentActivity smart = SceneRig.smartPage();
        ActivityController<OneClickExecutionActivity> page = Robolectric.buildActivity(OneClickExecutionActivity.class,
                SceneRig.openFromSheet(smart, R.id.btn_one_click_execution)).setup();
        OneClickExecutionActivity scene = page.get();
        settle(200);
        ((EditText) scene.findViewById(R.id.et_name)).setText("Evening");

        tap(HomeRig.shownRow(scene.findViewById(R.id.rl_icon)));
        // peek keeps the started intent queued for SceneRig.deliver, which takes it with
        // getNextStartedActivity when it routes the icon result back.
        IconActivity icons = launch(IconActivity.class, shadowOf(scene).peekNextStartedActivity());
        // Icon row 2 is stored as icon "2" below, so the row index becomes the saved value.
        tap(HomeRig.shownRow(row((RecyclerView) icons.findViewById(R.id.recyclerview), 2)));
        SceneRig.deliver(scene, icons);

        tap(HomeRig.shownRow(scene.findViewById(R.id.tv_add_task)));
        // Device row 0 with command row 0 yields the single task that the count check below
        // expects.
        page.newIntent(SceneRig.pickTask(scene, 0, 0));          // Hall switch: gang 1 on
        RecyclerView tasks = (RecyclerView) scene.findViewById(R.id.recyclerview);
        assertEquals(1, tasks.getAdapter().getItemCount());
        tap(HomeRig.shownRow(scene.findViewById(R.id.NavBar_RightText)));
        // Saving finishes the screen; the checks below then read the stub server.
        awaitOnMain(scene::isFinishing);

        assertEquals("[Evening]", rig.server.scenes.namesOf(rig.userId, SceneRoutes.ONE_CLICK).toString());
        assertEquals("2", rig.server.scenes.fieldOf(rig.userId, "Evening", "icon"));
        RecyclerView list = SceneRig.mine(smart, R.id.execute_list, 1);
        assertEquals("Evening", ((TextView) row(list, 0).findViewById(R.id.tv_name_mode)).getText().toString());
        // The listed row names the device of its task, not the scene.
        assertEquals("Hall switch", ((TextView) row(list, 0).findViewById(R.id.tv_device_name)).getText().toString());

        // Its run button has the gateway switch gang 1 on.
        tap(HomeRig.shownRow(row(list, 0).findViewById(R.id.tv_go_home)));
        // The run is checked on the gateway stub rather than the scene store: SWITCH's switch_1
        // must become "1".
        awaitOnMain(() -> "1".equals(rig.server.gateways.fieldOf(SWITCH, "switch_1")));
    }

    /** A listed scene's first of two tasks, given a new command, keeps its own sub id. */
    @Test
    public void changingTheFirstOfTwoTasksKeepsItsSubId() {
        // Seeded straight into the stub server: the switch task with sub_id 1 first, then the
        // socket task with sub_id 2.
        rig.server.scenes.addScene(rig.userId, SceneRoutes.ONE_CLICK, "Evening", "0",
                "{\"device_id\":\"" + SWITCH + "\",\"command\":\"switch_1=1\",\"sub_id\":1}",
                "{\"device_id\":\"" + SOCKET + "\",\"command\":\"power_switch=1\",\"sub_id\":2}");
        IntelligentActivity smart = SceneRig.smartPage();
        RecyclerView list = SceneRig.mine(smart, R.id.execute_list, 1);
        // Tapping the name text opens the scene for editing; the intent it starts builds the
        // controller below.
        tap(HomeRig.shown(row(list, 0), "Evening"));
        ActivityController<OneClickExecutionActivity> page = Robolectric.buildActivity(OneClickExecutionActivity.class,
                shadowOf(smart).getNextStartedActivity()).setup();
        OneClickExecutionActivity scene = page.get();
        RecyclerView tasks = (RecyclerView) scene.findViewById(R.id.recyclerview);
        // ll_add_task on the first task row opens the command picker for that task's device
        // directly.
        tap(HomeRig.shownRow(row(tasks, 0).findViewById(R.id.ll_add_task)));
        AddSubtaskActivity commands = launch(AddSubtaskActivity.class, shadowOf(scene).getNextStartedActivity());
        RecyclerView commandList = (RecyclerView) commands.findViewById(R.id.task_list);
        awaitOnMain(() -> count(commandList) > 0);
        // Command row 1 turns the first task's switch_1=1 into switch_1=0.
        tap(HomeRig.shownRow(row(commandList, 1)));               // Hall switch: gang 1 off
        page.newIntent(shadowOf(commands).getNextStartedActivity());
        tap(HomeRig.shownRow(scene.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(scene::isFinishing);

        // rowsOf with false gives the task rows in stored order, so index 0 is the edited switch
        // task and index 1 the untouched socket task.
        List<Map<String, Object>> rows = rig.server.scenes.rowsOf(rig.userId, "Evening", false);
        assertEquals("switch_1=0", rows.get(0).get("command"));
        // String.valueOf compares sub_id as text, whatever type the stub keeps it as.
        assertEquals("1", String.valueOf(rows.get(0).get("sub_id")));
        assertEquals("power_switch=1", rows.get(1).get("command"));
        assertEquals("2", String.valueOf(rows.get(1).get("sub_id")));
    }
}
