/*
 * Checks the rules the scene screens enforce rather than whole flows. Each test starts one screen
 * directly or from the smart page, against the stubbed server from SceneRig.rig. The tests cover:
 * week-day boxes tied to the time screen's repeat switch, the effective period's start and end
 * checks, and a door condition picked twice. They also cover the five-quick-button limit,
 * switching off and deleting a listed timed scene, and renaming a listed one-click scene. Refusals
 * are seen through the latest toast, a screen that stays open, or a picker that starts nothing.
 * The static pickCondition helper walks both condition pickers and is shared with
 * SceneLinkageTest.
 */
package com.welnetra.common.scene;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.gateway.GatewayRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddConditionActivity;
import com.welnetra.common.ui.activity.AddSubconditionActivity;
import com.welnetra.common.ui.activity.AddTimeActivity;
import com.welnetra.common.ui.activity.EffectiveTimeActivity;
import com.welnetra.common.ui.activity.IntelligentActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the scene screens rest on: week days, effective periods, repeated conditions, quick buttons, the list. */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

    /**
     * The single task command used by the seeded scenes: gang 1 of the gateway switch on.
     */
    private static final String GANG_ONE_ON = "{\"device_id\":\"" + SWITCH + "\",\"command\":\"switch_1=1\"}";

    /**
     * Set fresh in setUp and stopped in tearDown, so seeded scenes never leak into the next test.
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
    public void daysTickOnlyWhileRepeatIsOnAndRepeatFollowsThem() {
        // Started with no extras; the first day tap shows that repeat begins off here.
        AddTimeActivity time = launch(AddTimeActivity.class, new Intent(BaseContext.instance, AddTimeActivity.class));
        Switch repeat = (Switch) time.findViewById(R.id.ev_repeat);
        tap(HomeRig.shownRow(time.findViewById(SceneRig.DAYS[1])));
        assertFalse(((CheckBox) time.findViewById(SceneRig.DAYS[1])).isChecked());   // undone while repeat is off
        // Confirming with no day ticked is refused by a toast, and the screen stays open.
        tap(HomeRig.shownRow(time.findViewById(R.id.NavBar_RightText)));
        assertEquals("请选择重复时间", ShadowToast.getTextOfLatestToast());
        assertFalse(time.isFinishing());

        // Tapping the switch itself turns repeat on, which ticks all seven days, as the loop
        // checks.
        tap(repeat);
        for (int day : SceneRig.DAYS) assertTrue(((CheckBox) time.findViewById(day)).isChecked());
        // Unticking the seven boxes one by one leaves no day, and the switch follows to off.
        for (int day : SceneRig.DAYS) tap(HomeRig.shownRow(time.findViewById(day)));
        assertFalse(repeat.isChecked());                                            // no day left: repeat off
    }

    @Test
    public void effectivePeriodMustEndAfterItStarts() {
        Intent intent = new Intent(BaseContext.instance, EffectiveTimeActivity.class);
        // Both extras are passed as "0" when the screen starts. With them, the start and end rows
        // are picked without first tapping "All day", as SceneLinkageTest does.
        intent.putExtra("whole", "0");
        intent.putExtra("repeat", "0");
        EffectiveTimeActivity period = launch(EffectiveTimeActivity.class, intent);
        // 22:00 to 06:00 would cross midnight; the screen refuses an end before the start instead
        // of wrapping.
        SceneRig.pickTime(period, R.id.ev_start, 22, 0);
        SceneRig.pickTime(period, R.id.ev_end, 6, 0);
        tap(HomeRig.shownRow(period.findViewById(R.id.NavBar_RightText)));
        assertEquals("结束时间不能小于开始时间，请重新设定!", ShadowToast.getTextOfLatestToast());
        // An end equal to the start is refused with its own toast, so the two checks stay apart.
        SceneRig.pickTime(period, R.id.ev_end, 22, 0);
        tap(HomeRig.shownRow(period.findViewById(R.id.NavBar_RightText)));
        assertEquals("开始和结束时间重复，请重新设定!", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertFalse(period.isFinishing());
    }

    @Test
    public void aDeviceConditionIsChosenOnlyOnce() {
        ActivityController<IntelligentLinkageActivity> page = Robolectric.buildActivity(IntelligentLinkageActivity.class,
                new Intent(BaseContext.instance, IntelligentLinkageActivity.class)).setup();
        IntelligentLinkageActivity scene = page.get();
        // The first pick of condition 0 is taken and returns the intent back to the linkage
        // screen.
        Intent back = pickCondition(scene, 0);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);     // back to this screen, pickers closed
        // Fed back so the linkage screen holds the condition before the second pick.
        page.newIntent(back);
        // pickCondition returns null here because the picker starts nothing for a repeat.
        Intent again = pickCondition(scene, 0);
        assertNull(again);
        assertEquals("同一设备不能选择重复条件", ShadowToast.getTextOfLatestToast());

        // With a condition but no task the linkage is not saved.
        ((EditText) scene.findViewById(R.id.et_name)).setText("Door");
        tap(HomeRig.shownRow(scene.findViewById(R.id.NavBar_RightText)));
        assertEquals("请先添加智能任务！", ShadowToast.getTextOfLatestToast());
        // The refused save sends nothing to the server.
        assertEquals(0, rig.server.scenes.namesOf(rig.userId, SceneRoutes.LINKAGE).size());
    }

    @Test
    public void atMostFiveQuickButtons() {
        // Seeds five one-click scenes passing "1" where the other seeds pass "0"; with these
        // present, ev_add_btn is refused.
        for (int i = 0; i < 5; i++) rig.server.scenes.addScene(rig.userId, SceneRoutes.ONE_CLICK, "Quick " + i, "1", GANG_ONE_ON);
        OneClickExecutionActivity scene = launch(OneClickExecutionActivity.class, new Intent(BaseContext.instance, OneClickExecutionActivity.class));
        settle(300);
        tap(HomeRig.shownRow(scene.findViewById(R.id.ev_add_btn)));
        assertEquals("首页快捷按钮最多可以添加5个！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListedSceneIsSwitchedOffAndDeleted() {
        rig.server.scenes.addScene(rig.userId, SceneRoutes.TIMED, "Night", null, GANG_ONE_ON);
        IntelligentActivity smart = SceneRig.smartPage();
        RecyclerView list = SceneRig.mine(smart, R.id.time_list, 1);

        // HomeRig.row finds the row by its tv_name_mode text, so the test does not rely on row
        // order.
        tap(HomeRig.shownRow(HomeRig.row(list, R.id.tv_name_mode, "Night").findViewById(R.id.notifi_switch)));
        // The switch tap reaches the server as switch "0" for the scene.
        awaitOnMain(() -> "0".equals(rig.server.scenes.fieldOf(rig.userId, "Night", "switch")));

        HomeRig.awaitSettled();
        // A long click on the name opens the delete confirmation, whose right button confirms.
        HomeRig.shown(HomeRig.row(list, R.id.tv_name_mode, "Night"), "Night").performLongClick();
        tap(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> rig.server.scenes.namesOf(rig.userId, SceneRoutes.TIMED).isEmpty());
        // With its only timed scene gone, the smart page shows rl_no_data.
        awaitOnMain(() -> smart.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aListedSceneIsEditedInPlace() {
        // Seeded with two entries, the switch command and a delay of 30, so the edit screen shows
        // two task rows.
        rig.server.scenes.addScene(rig.userId, SceneRoutes.ONE_CLICK, "Morning", "0", GANG_ONE_ON, "{\"delay\":30}");
        IntelligentActivity smart = SceneRig.smartPage();
        RecyclerView list = SceneRig.mine(smart, R.id.execute_list, 1);
        tap(HomeRig.shown(HomeRig.row(list, R.id.tv_name_mode, "Morning"), "Morning"));
        OneClickExecutionActivity scene = launch(OneClickExecutionActivity.class, shadowOf(smart).getNextStartedActivity());
        EditText name = (EditText) scene.findViewById(R.id.et_name);
        assertEquals("Morning", name.getText().toString());
        assertEquals(2, ((RecyclerView) scene.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // Only the name changes; both rows must survive the save.
        name.setText("Early");
        tap(HomeRig.shownRow(scene.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(scene::isFinishing);
        assertEquals("[Early]", rig.server.scenes.namesOf(rig.userId, SceneRoutes.ONE_CLICK).toString());
        // Both rows are stored under the new name, so the rename dropped neither.
        assertEquals(2, rig.server.scenes.rowsOf(rig.userId, "Early", false).size());
    }

    /** Opens the condition pickers from the linkage screen and picks the door sensor's condition at pick (0 "open"). */
    static Intent pickCondition(Activity scene, int pick) {
        tap(HomeRig.shownRow(scene.findViewById(R.id.tv_condition)));
        AddConditionActivity devices = launch(AddConditionActivity.class, shadowOf(scene).getNextStartedActivity());
        RecyclerView deviceList = (RecyclerView) devices.findViewById(R.id.condition_list);
        // The device picker lists only the door sensor, so row 0 is that sensor.
        awaitOnMain(() -> count(deviceList) == 1);
        tap(HomeRig.shownRow(row(deviceList, 0)));
        AddSubconditionActivity conditions = launch(AddSubconditionActivity.class, shadowOf(devices).getNextStartedActivity());
        RecyclerView conditionList = (RecyclerView) conditions.findViewById(R.id.subcondition_list);
        // The sensor has two conditions, so pick may be 0 or 1.
        awaitOnMain(() -> count(conditionList) == 2);
        tap(HomeRig.shownRow(row(conditionList, pick)));
        // Gives null when the picker refused the pick, which aDeviceConditionIsChosenOnlyOnce
        // checks for.
        return shadowOf(conditions).getNextStartedActivity();
    }
}
