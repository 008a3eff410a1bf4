/*
 * Exercises SensorActivity against the gateway rig's server in two ways. First, as a door sensor's
 * event log, fed by field reports made before the screen opens. Second, as a scene switch whose
 * key runs a programme saved straight through the mission API. Each test starts a new GatewayRig
 * and stops it afterwards, so reported fields and saved programmes last only for that test. Checks
 * read the list rows, the toast and the server's stored device fields.
 */
package com.welnetra.common.gateway;

import android.support.v7.widget.RecyclerView;

import com.norbenia.projectframe.util.NetRequest;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.SensorActivity;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A sensor's log, and a scene switch's buttons running their key programmes. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySensorTest {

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
    public void doorSensorShowsTodaysEventsUnderADateHeader() {
        rig.server.gateways.report(SENSOR, "door", "1");
        // The second report is the newer event, so it must come first in the list.
        rig.server.gateways.report(SENSOR, "door", "0");
        SensorActivity screen = launch(SensorActivity.class, childIntent(SensorActivity.class, SENSOR, "G-MC", "Front door"));
        RecyclerView list = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_view)).getRecyclerView();
        awaitOnMain(() -> count(list) == 3);   // one header, two events, newest first
        // Row 0 is the date header, so the newest event, door=0, is row 1 and the older door=1 is
        // row 2.
        assertTrue(((android.widget.TextView) row(list, 1).findViewById(R.id.tv_msg)).getText().toString().endsWith("door=0"));
        assertTrue(((android.widget.TextView) row(list, 2).findViewById(R.id.tv_msg)).getText().toString().endsWith("door=1"));
    }

    @Test
    public void sceneButtonRunsItsKeyProgramme() {
        // Key 0 of the scene switch turns gang 2 of the wall switch on (saved as SceneSwitchTaskActivity saves it).
        Map<String, Object> save = new HashMap<>();
        // Each direction is a JSON string naming the target device, its sub id and a command; this
        // one sets switch_2 to 1.
        save.put("directions", Arrays.asList("{\"device_id\":\"" + SWITCH + "\",\"sub_id\":\"0\",\"command\":\"switch_2=1\"}"));
        save.put("device_id", SCENE_SWITCH);
        save.put("gateway_id", GATEWAY);
        // value 0 ties the programme to the scene switch's first key, the one the tap below finds
        // as Key 1.
        save.put("value", 0);
        save.put("token", com.norbenia.projectframe.base.ProjectContext.frameManager.getString("token"));
        // Executed before the screen opens, so the programme is on the server when the key is
        // pressed.
        new NetRequest("save", "POST", ApiClient.getInstance().missionBaseUrl, save).execute();

        SensorActivity screen = launch(SensorActivity.class, childIntent(SensorActivity.class, SCENE_SWITCH, "G-S-K4", "Scene keys"));
        awaitOnMain(() -> "按键1".equals(text(screen, R.id.tv_name_1)));
        HomeRig.touch(HomeRig.shown(screen.getWindow().getDecorView(), "Key 1"));
        awaitOnMain(() -> screen.getString(R.string.opera_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", rig.server.gateways.fieldOf(SWITCH, "switch_2"));
        // switch_1 left at 0 shows the command touched only the gang it named.
        assertEquals("0", rig.server.gateways.fieldOf(SWITCH, "switch_1"));
    }
}
