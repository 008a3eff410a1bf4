package com.welnetra.common.scene;

import android.support.v7.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.gateway.GatewayRig;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SceneRoutes;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 54: a timed scene opened from the list and saved again keeps its repeat and days. */
@RunWith(RobolectricTestRunner.class)
public class SceneTimedEditTest {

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
    public void savingAnOpenedSceneKeepsItsDays() {
        java.util.Map<String, Object> save = new java.util.HashMap<>();   // saved as the add screen saves it
        save.put("token", com.norbenia.projectframe.base.ProjectContext.frameManager.getString("token"));
        save.put("type", "1");
        save.put("name", "Kettle at 7");
        save.put("trigger_time", "07:15");
        save.put("repeat", "1");
        save.put("cycle", java.util.List.of("1", "5"));
        save.put("directions", java.util.List.of("{\"device_id\":\"" + SOCKET + "\",\"command\":\"power_switch=1\",\"sub_id\":1}"));
        assertEquals(200, rig.server.scenes.answer("mission_base", save).get("code"));
        IntelligentActivity smart = SceneRig.smartPage();
        RecyclerView list = SceneRig.mine(smart, R.id.time_list, 1);
        tap(row(list, 0).findViewById(R.id.task_item));
        AddTimeTaskActivity scene = launch(AddTimeTaskActivity.class, shadowOf(smart).getNextStartedActivity());
        tap(scene.findViewById(R.id.NavBar_RightText));
        awaitOnMain(scene::isFinishing);
        assertEquals("1", rig.server.scenes.fieldOf(rig.userId, "Kettle at 7", "repeat"));
        assertEquals("[1, 5]", rig.server.scenes.fieldOf(rig.userId, "Kettle at 7", "cycle"));
    }
}
