/*
 * Checks the rules the gateway screens rely on: the JSON commands CommandBuilder makes for timed
 * tasks, countdowns and status reads, and the day labels TimingPlanAdapter gives timer rows. It
 * also checks that the server refuses malformed time tasks. The first three tests need no server.
 * The last starts a GatewayRig of its own, posts commands through send as the app's
 * uploadDeviceData does, and stops the rig in a finally block.
 */
package com.welnetra.common.gateway;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.welnetra.common.R;
import com.welnetra.common.adapter.TimingPlanAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.GatewayRoutes;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the gateway jobs rest on: command building, time and week-day encodings. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRulesTest {

    @Test
    public void timedTaskCarriesTimeDaysAndTodo() throws Exception {
        JSONObject add = new JSONObject(CommandBuilder.addGatewayTimeTask("K3-1", "1", Arrays.asList("1", "5"), "07:05:00", "switch_2", "0"));
        assertEquals("SET_GATEWAY_ADD_TIME_TASK", add.getString("action"));
        assertEquals("07:05:00", add.getString("execute_time"));
        // Repeat days stay strings in a JSON array, in the order given.
        assertEquals("[\"1\",\"5\"]", add.getJSONArray("repeat").toString());
        assertEquals("0", add.getJSONObject("todo").getString("switch_2"));

        // The names array pairs in order with the values that follow: id gets "7" and switch gets
        // "0".
        JSONObject change = new JSONObject(CommandBuilder.changeGatewayTimeTask(new String[]{"id", "switch"}, "7", "0"));
        assertEquals("SET_GATEWAY_CHANGE_TIME_TASK", change.getString("action"));
        assertEquals("7", change.getString("id"));
        assertEquals("0", change.getString("switch"));
    }

    @Test
    public void countdownAndStatusCommands() throws Exception {
        JSONObject countdown = new JSONObject(CommandBuilder.addGatewayCountdownTask("C1-1", "5400", "pri_switch", "0", "", ""));
        assertEquals("5400", countdown.getString("countdown"));
        assertEquals("C1-1", countdown.getString("device_id"));
        // With the last two arguments empty, the command carries no control key at all.
        assertFalse(countdown.has("control"));
        // A comma-joined entry is split and a repeat dropped: "switch_1, switch_2" and "switch_1"
        // give switch_1 and switch_2 once each, in first-seen order.
        JSONObject status = new JSONObject(CommandBuilder.getGatewayDeviceStatus("K3-1", Arrays.asList("switch_1, switch_2", "switch_1")));
        assertEquals("[\"switch_1\",\"switch_2\"]", status.getJSONArray("field").toString());
    }

    @Test
    public void timerRowsNameTheirDays() {
        // A bare Activity is enough to host the adapter's rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimingPlanAdapter adapter = new TimingPlanAdapter(activity, GATEWAY);
        // Days 0 and 6 make a weekend, 1 to 5 a work week, no days a one-off, and 2 and 4 a plain
        // list.
        adapter.addAll(Arrays.asList(timer(Arrays.asList("0", "6")), timer(Arrays.asList("1", "2", "3", "4", "5")),
                timer(new ArrayList<>()), timer(Arrays.asList("2", "4"))));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        list.setAdapter(adapter);
        String[] week = activity.getResources().getStringArray(R.array.week);
        assertEquals(activity.getString(R.string.weekend), day(list, 0));
        assertEquals(activity.getString(R.string.work_day), day(list, 1));
        assertEquals(activity.getString(R.string.execute_once), day(list, 2));
        // Other day sets are spelled out from the week array, each name followed by a space, the
        // last one included.
        assertEquals(week[2] + " " + week[4] + " ", day(list, 3));
    }

    @Test
    public void gatewayRefusesMalformedTimesAndDays() throws Exception {
        // This class has no @Before, so this test starts and stops its own rig.
        GatewayRig rig = new GatewayRig().start();
        try {
            // A time with four parts is refused with the bad-time message.
            assertEquals(GatewayRoutes.MSG_BAD_TIME, send(CommandBuilder.addGatewayTimeTask(SOCKET, "1", new ArrayList<>(), "07:05:00:00", "switch_1", "1")));
            // Day 7 is refused; the day numbers above run from 0 to 6.
            assertEquals(GatewayRoutes.MSG_BAD_DAY, send(CommandBuilder.addGatewayTimeTask(SOCKET, "1", Arrays.asList("7"), "07:05:00", "switch_1", "1")));
            assertEquals(GatewayRoutes.MSG_NO_DEVICE, send(CommandBuilder.addGatewayTimeTask("nobody", "1", new ArrayList<>(), "07:05:00", "switch_1", "1")));
            // None of the three refused commands left a timer on the gateway.
            assertEquals(0, rig.server.gateways.timersOf(GATEWAY).size());
        } finally {
            rig.stop();
        }
    }

    /** Posts a command to the gateway as uploadDeviceData does; the server's message. */
    private static String send(String command) {
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", GATEWAY);
        params.put("data", command);
        params.put("token", ProjectContext.frameManager.getString("token"));
        // The command goes to the gateway device with the token saved at login, and only the
        // server's msg is returned.
        return MapUtils.getString(new NetRequest("t", "POST", ApiClient.getInstance().deviceSetStatusUrl, params).execute().getResultMap(), "msg");
    }

    private static Map<String, Object> timer(List<String> days) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", "1");
        m.put("switch", "1");
        m.put("execute_time", "07:05:00");
        // An empty day list is stored as an empty string, not an empty list, and that row reads as
        // execute once.
        m.put("repeat", days.isEmpty() ? "" : new ArrayList<>(days));
        Map<String, Object> todo = new HashMap<>();
        todo.put("switch_1", "1");
        m.put("todo", todo);
        return m;
    }

    private static String day(RecyclerView list, int i) {
        // voice_date is the view the adapter fills with the day label.
        return ((TextView) row(list, i).findViewById(R.id.voice_date)).getText().toString();
    }
}
