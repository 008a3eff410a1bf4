/*
 * Exercises timed scenes through their screens, against the stubbed server from SceneRig.rig. The
 * first test builds a scene that fires at 07:15 on weekdays with a socket task, saves it, and
 * checks the stored trigger time, cycle and command and the listed row. The second test seeds a
 * scene straight through the server's mission_base route, opens it from the list and saves it
 * unchanged, expecting repeat and cycle to survive. The third toggles a listed scene's switch and
 * checks that it stays off after rebinding. It then deletes the scene on the server, so the next
 * toggle is refused and the switch turns back.
 */
package com.welnetra.common.scene;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.gateway.GatewayRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddTimeActivity;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.SceneRoutes;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A timed scene (smart page sheet -> AddTimeTask -> AddTime, AddTask, AddSubtask). */
@RunWith(RobolectricTestRunner.class)
public class SceneTimedTest {

    /**
     * Set fresh in setUp and stopped in tearDown, so each test starts with no scenes on the
     * server.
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
    public void weekdayMorningSceneIsSavedAndListed() {
        IntelligentActivity smart = SceneRig.smartPage();
        ActivityController<AddTimeTaskActivity> page = Robolectric.buildActivity(AddTimeTaskActivity.class,
                SceneRig.openFromSheet(smart, R.id.btn_timed_task)).setup();
        AddTimeTaskActivity scene = page.get();
        ((EditText) scene.findViewById(R.id.et_name)).setText("Kettle at 7");

        tap(HomeRig.shownRow(scene.findViewById(R.id.rl_icon)));
        // peek leaves the intent queued for SceneRig.deliver, which takes it with
        // getNextStartedActivity to route the time result back.
        AddTimeActivity time = launch(AddTimeActivity.class, shadowOf(scene).peekNextStartedActivity());
        // pickTime sets the hour and minute wheels to positions 7 and 15, which show below as
        // 07:15.
        SceneRig.pickTime(time, R.id.ev_time, 7, 15);
        tap(HomeRig.shownRow(time.findViewById(R.id.ev_repeat)));                  // repeat on: every day ticked
        tap(HomeRig.shownRow(time.findViewById(SceneRig.DAYS[0])));                // then not on Sunday
        tap(HomeRig.shownRow(time.findViewById(SceneRig.DAYS[6])));                // nor Saturday
        // Monday to Friday are left ticked, which is stored below as cycle [1, 2, 3, 4, 5], Sunday
        // being 0.
        tap(HomeRig.shownRow(time.findViewById(R.id.NavBar_RightText)));
        SceneRig.deliver(scene, time);
        // The chosen time shows zero-padded as HH:mm on the scene screen.
        assertEquals("07:15", ((TextView) scene.findViewById(R.id.tv_time)).getText().toString());

        tap(HomeRig.shownRow(scene.findViewById(R.id.tv_add_task)));
        // Device row 1 is the socket, which the list later names Kettle.
        page.newIntent(SceneRig.pickTask(scene, 1, 0));          // Kettle socket: on
        assertEquals(1, ((RecyclerView) scene.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        tap(HomeRig.shownRow(scene.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(scene::isFinishing);

        assertEquals("[Kettle at 7]", rig.server.scenes.namesOf(rig.userId, SceneRoutes.TIMED).toString());
        // The trigger time is stored in the same HH:mm text as shown on screen.
        assertEquals("07:15", rig.server.scenes.fieldOf(rig.userId, "Kettle at 7", "trigger_time"));
        assertEquals("[1, 2, 3, 4, 5]", rig.server.scenes.fieldOf(rig.userId, "Kettle at 7", "cycle"));
        assertEquals("power_switch=1", rig.server.scenes.rowsOf(rig.userId, "Kettle at 7", false).get(0).get("command"));
        RecyclerView list = SceneRig.mine(smart, R.id.time_list, 1);
        assertEquals("Kettle at 7", ((TextView) row(list, 0).findViewById(R.id.tv_name_mode)).getText().toString());
        assertEquals("Kettle", ((TextView) row(list, 0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    /** A timed scene opened from the list and saved again keeps its repeat and days. */
    @Test
    public void savingAnOpenedSceneKeepsItsDays() {
        // The request map is built by hand with repeat "1" and a cycle of days 1 and 5, Monday and
        // Friday by the DAYS order, and the edit screen must read it back.
        java.util.Map<String, Object> save = new java.util.HashMap<>();   // saved as the add screen saves it
        save.put("token", com.norbenia.projectframe.base.ProjectContext.frameManager.getString("token"));
        save.put("type", "1");
        save.put("name", "Kettle at 7");
        save.put("trigger_time", "07:15");
        save.put("repeat", "1");
        save.put("cycle", java.util.List.of("1", "5"));
        save.put("directions", java.util.List.of("{\"device_id\":\"" + SOCKET + "\",\"command\":\"power_switch=1\",\"sub_id\":1}"));
        // answer calls the route directly; its reply code must be 200 before the screens are used.
        assertEquals(200, rig.server.scenes.answer("mission_base", save).get("code"));
        IntelligentActivity smart = SceneRig.smartPage();
        RecyclerView list = SceneRig.mine(smart, R.id.time_list, 1);
        // task_item opens the listed scene for editing.
        tap(HomeRig.shownRow(row(list, 0).findViewById(R.id.task_item)));
        AddTimeTaskActivity scene = launch(AddTimeTaskActivity.class, shadowOf(smart).getNextStartedActivity());
        // Saved with no change, so any loss of repeat or cycle comes from how the screen reloads
        // and resends them.
        tap(HomeRig.shownRow(scene.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(scene::isFinishing);
        assertEquals("1", rig.server.scenes.fieldOf(rig.userId, "Kettle at 7", "repeat"));
        assertEquals("[1, 5]", rig.server.scenes.fieldOf(rig.userId, "Kettle at 7", "cycle"));
    }

    /** A timed scene's switch: a change the server took stays when the row is bound again; a refused one turns back. */
    @Test
    public void aSceneSwitchKeepsWhatTheServerTookAndTurnsBackWhenRefused() {
        // addScene returns the scene id, which the delete request below needs.
        int id = rig.server.scenes.addScene(rig.userId, SceneRoutes.TIMED, "Kettle at 7", null,
                "{\"device_id\":\"" + SOCKET + "\",\"command\":\"power_switch=1\",\"sub_id\":1}");
        RecyclerView list = SceneRig.mine(SceneRig.smartPage(), R.id.time_list, 1);
        tap(HomeRig.shownRow(row(list, 0).findViewById(R.id.notifi_switch)));             // off
        // The toast marks the server's reply; only after it is the stored switch read.
        awaitOnMain(() -> "设置成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("0", rig.server.scenes.fieldOf(rig.userId, "Kettle at 7", "switch"));
        // Rebinding every row checks that the adapter's data kept the new state, not only the
        // view.
        list.getAdapter().notifyDataSetChanged();
        HomeRig.awaitSettled();
        assertFalse(((Switch) row(list, 0).findViewById(R.id.notifi_switch)).isChecked());

        java.util.Map<String, Object> delete = new java.util.HashMap<>();   // another phone deletes the scene
        delete.put("token", com.norbenia.projectframe.base.ProjectContext.frameManager.getString("token"));
        delete.put("id", String.valueOf(id));
        // Deleted on the server while the list still shows the row, so the next toggle targets a
        // scene that is gone.
        assertEquals(200, rig.server.scenes.answer("delete_mission", delete).get("code"));
        tap(HomeRig.shownRow(row(list, 0).findViewById(R.id.notifi_switch)));             // on: refused
        // MSG_NO_SCENE is the refusal text the stub routes send back.
        awaitOnMain(() -> SceneRoutes.MSG_NO_SCENE.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        HomeRig.awaitSettled();
        // After the refusal and a settle, the switch shows off again, its state before the tap.
        assertFalse(((Switch) row(list, 0).findViewById(R.id.notifi_switch)).isChecked());
    }
}
