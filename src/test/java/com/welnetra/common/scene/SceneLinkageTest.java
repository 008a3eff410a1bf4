/*
 * Drives the linkage-scene screens end to end under Robolectric, against the stubbed server that
 * SceneRig.rig starts before each test and stops after it. The first test builds a full
 * door-to-curtain linkage. It walks the condition pickers, the fulfil dialog, the effective-time
 * screen and the task pickers, saves the linkage, then checks the server's stored fields and the
 * row the smart page lists. The second test fills the linkage with both door-sensor conditions
 * through SceneRulesTest.pickCondition and then tries to pick the first row's condition again.
 * Picker results come back as new intents through ActivityController.newIntent, while the time
 * screen answers through SceneRig.deliver.
 */
package com.welnetra.common.scene;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.gateway.GatewayRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddConditionActivity;
import com.welnetra.common.ui.activity.AddSubconditionActivity;
import com.welnetra.common.ui.activity.EffectiveTimeActivity;
import com.welnetra.common.ui.activity.IntelligentActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SceneRoutes;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A linkage (smart page sheet -> IntelligentLinkage -> AddCondition -> AddSubcondition,
 * EffectiveTime, AddTask -> AddSubtask).
 */
@RunWith(RobolectricTestRunner.class)
public class SceneLinkageTest {

    /**
     * Set fresh in setUp and stopped in tearDown, so saved scenes on the stub server are not
     * shared between tests.
     */
    private GatewayRig rig;

    @Before
    public void setUp() throws Exception {
        rig = SceneRig.rig();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the rig is stopped either way.
        rig.stop();
    }

    @Test
    public void doorOpensCurtainOnWeekdayEvenings() {
        // Kept so the saved linkage can be looked for in its list at the end.
        IntelligentActivity smart = SceneRig.smartPage();
        // Built through a controller from the intent the add-sheet button started, so later picker
        // results can be fed to this same instance with newIntent.
        ActivityController<IntelligentLinkageActivity> page = Robolectric.buildActivity(IntelligentLinkageActivity.class,
                SceneRig.openFromSheet(smart, R.id.btn_intelligent_linkage)).setup();
        IntelligentLinkageActivity scene = page.get();
        ((EditText) scene.findViewById(R.id.et_name)).setText("Door curtain");

        // The condition: the door sensor reports open.
        tap(HomeRig.shownRow(scene.findViewById(R.id.tv_condition)));
        // Tapping the condition row only records a started intent; launch turns that intent into
        // the real device picker.
        AddConditionActivity devices = launch(AddConditionActivity.class, shadowOf(scene).getNextStartedActivity());
        RecyclerView deviceList = (RecyclerView) devices.findViewById(R.id.condition_list);
        awaitOnMain(() -> count(deviceList) == 1);                // only the door sensor offers conditions
        tap(HomeRig.shownRow(row(deviceList, 0)));
        AddSubconditionActivity conditions = launch(AddSubconditionActivity.class, shadowOf(devices).getNextStartedActivity());
        RecyclerView conditionList = (RecyclerView) conditions.findViewById(R.id.subcondition_list);
        // The door sensor offers two conditions; row 0 is the one the server later stores as
        // door=1.
        awaitOnMain(() -> count(conditionList) == 2);
        tap(HomeRig.shownRow(row(conditionList, 0)));
        // The condition picker's outgoing intent is handed back to the same linkage instance,
        // which then lists the chosen condition.
        page.newIntent(shadowOf(conditions).getNextStartedActivity());
        assertEquals(1, ((RecyclerView) scene.findViewById(R.id.subcondition_list)).getAdapter().getItemCount());

        // iv_select opens the fulfil dialog; choosing btn_all_condition is what the stored fulfill
        // value of "1" checks further down.
        tap(HomeRig.shownRow(scene.findViewById(R.id.iv_select)));
        Dialog fulfil = ShadowDialog.getLatestDialog();
        tap(HomeRig.shownRow(fulfil.findViewById(R.id.btn_all_condition)));

        // Effective Monday to Friday, 18:00 - 23:00.
        tap(HomeRig.shownRow(scene.findViewById(R.id.rl_time)));
        // peek rather than get leaves the started intent queued, because SceneRig.deliver reads it
        // later with getNextStartedActivity to route this screen's result back.
        EffectiveTimeActivity period = launch(EffectiveTimeActivity.class, shadowOf(scene).peekNextStartedActivity());
        tap(HomeRig.shown(period.getWindow().getDecorView(), "All day"));                // whole day off
        SceneRig.pickTime(period, R.id.ev_start, 18, 0);
        SceneRig.pickTime(period, R.id.ev_end, 23, 0);
        // DAYS has Sunday at index 0, so days 1 to 5 tick Monday to Friday, which the server
        // stores as cycle [1, 2, 3, 4, 5].
        for (int day = 1; day <= 5; day++) tap(HomeRig.shownRow(period.findViewById(SceneRig.DAYS[day])));
        tap(HomeRig.shownRow(period.findViewById(R.id.NavBar_RightText)));
        SceneRig.deliver(scene, period);
        // Once the result is delivered, the linkage screen shows the period as start - end.
        assertEquals("18:00 - 23:00", ((TextView) scene.findViewById(R.id.tv_time)).getText().toString());

        tap(HomeRig.shownRow(scene.findViewById(R.id.tv_add_task)));
        // pickTask expects the task picker already started by the tap above, and returns the
        // command picker's intent for newIntent.
        page.newIntent(SceneRig.pickTask(scene, 2, 0));           // Curtain: open
        tap(HomeRig.shownRow(scene.findViewById(R.id.NavBar_RightText)));
        // Saving finishes the linkage screen, so the checks below read what the stub server took.
        awaitOnMain(scene::isFinishing);

        assertEquals("[Door curtain]", rig.server.scenes.namesOf(rig.userId, SceneRoutes.LINKAGE).toString());
        // rowsOf with true gives rows that hold a condition field; the first carries the picked
        // open condition.
        assertEquals("door=1", rig.server.scenes.rowsOf(rig.userId, "Door curtain", true).get(0).get("condition"));
        assertEquals("1", rig.server.scenes.fieldOf(rig.userId, "Door curtain", "fulfill"));
        // Only the start is checked on the server; the 23:00 end shows only in tv_time above.
        assertEquals("18:00", rig.server.scenes.fieldOf(rig.userId, "Door curtain", "begin_time"));
        assertEquals("[1, 2, 3, 4, 5]", rig.server.scenes.fieldOf(rig.userId, "Door curtain", "cycle"));
        // mine switches to the list tab and waits until linkage_list holds one row.
        RecyclerView list = SceneRig.mine(smart, R.id.linkage_list, 1);
        assertEquals("Door curtain", ((TextView) row(list, 0).findViewById(R.id.tv_name_mode)).getText().toString());
        // The listed row names the task's device, the curtain, not the sensor of the condition.
        assertEquals("Curtain", ((TextView) row(list, 0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    /** With the door sensor's two conditions chosen, the first row cannot be changed to its own condition again. */
    @Test
    public void firstOfTwoConditionsIsNotChosenAgain() {
        ActivityController<IntelligentLinkageActivity> page = Robolectric.buildActivity(IntelligentLinkageActivity.class,
                SceneRig.openFromSheet(SceneRig.smartPage(), R.id.btn_intelligent_linkage)).setup();
        IntelligentLinkageActivity scene = page.get();
        // Picks 0 and then 1, and feeds each back with newIntent, so both sensor conditions are
        // chosen.
        for (int pick = 0; pick < 2; pick++) {                    // door opens, then door closes
            page.newIntent(SceneRulesTest.pickCondition(scene, pick));
        }
        RecyclerView chosen = (RecyclerView) scene.findViewById(R.id.subcondition_list);
        assertEquals(2, chosen.getAdapter().getItemCount());

        // The row's ll_add_task reopens the condition picker directly, skipping the device picker.
        tap(HomeRig.shownRow(row(chosen, 0).findViewById(R.id.ll_add_task)));
        AddSubconditionActivity conditions = launch(AddSubconditionActivity.class, shadowOf(scene).getNextStartedActivity());
        RecyclerView conditionList = (RecyclerView) conditions.findViewById(R.id.subcondition_list);
        awaitOnMain(() -> count(conditionList) == 2);
        tap(HomeRig.shownRow(row(conditionList, 0)));              // door opens, again
        // Nothing started means the refusal happened inside the picker, before any return to the
        // linkage screen.
        assertNull(shadowOf(conditions).getNextStartedActivity());
        assertEquals("同一设备不能选择重复条件", ShadowToast.getTextOfLatestToast());
    }
}
