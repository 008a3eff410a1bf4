/*
 * Opens the gateway page and its settings for the rig's gateway GW1 and its five children, waiting
 * on the main looper for the server's lists. The first test checks the child list, then taps the
 * door sensor. It expects SensorActivity to start with the gateway bean naming the child and with
 * a DEVICE_ITEM map. The second goes from gateway settings into child admin and takes the first
 * child off home. The third turns a sensor's push setting off and checks both the stored property
 * and the switch.
 */
package com.welnetra.common.gateway;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.ChildDeviceSettingActivity;
import com.welnetra.common.ui.activity.DeviceSettingsActivity;
import com.welnetra.common.ui.activity.SensorActivity;
import com.welnetra.common.ui.activity.SmartGatewayActivity;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The gateway page lists its children and opens them; gateway and child settings. */
@RunWith(RobolectricTestRunner.class)
public class GatewayPageTest {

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
    public void gatewayPageListsChildrenAndOpensTheTappedOne() {
        Intent card = new Intent(rig.server.url() == null ? null : com.welnetra.common.app.BaseContext.instance, SmartGatewayActivity.class);
        card.putExtra("intent_bean", card(GATEWAY, "GW", "Hall gateway"));
        SmartGatewayActivity page = launch(SmartGatewayActivity.class, card);
        RecyclerView list = ((UniversalRVWithPullToRefresh) page.findViewById(R.id.recycle_view)).getRecyclerView();
        // The rig adds five children, so five items means the whole list has arrived.
        awaitOnMain(() -> count(list) == 5);
        assertEquals(page.getString(R.string.online), text(page, R.id.tv_gateway_status));

        // Rows follow the order in which the rig adds children (switch, socket, curtain, door
        // sensor, scene switch), so row 3 is the sensor.
        tap(row(list, 3));   // the door sensor
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SensorActivity.class.getName(), next.getComponent().getClassName());
        // The started screen gets the gateway's bean with the child's id set in it, not a bean of
        // the child itself.
        assertEquals(SENSOR, ((CameraBean) next.getSerializableExtra("intent_bean")).getChildDeviceId());
        assertEquals("Front door", ((Map<?, ?>) next.getSerializableExtra("DEVICE_ITEM")).get("device_name"));
    }

    @Test
    public void childAdminTakesAChildOffHome() {
        Intent settings = new Intent(com.welnetra.common.app.BaseContext.instance, DeviceSettingsActivity.class);
        settings.putExtra("intent_bean", card(GATEWAY, "GW", "Hall gateway"));
        DeviceSettingsActivity screen = launch(DeviceSettingsActivity.class, settings);
        tap(HomeRig.shownRow(screen.findViewById(R.id.device_child_admin)));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChildDeviceSettingActivity.class.getName(), next.getComponent().getClassName());

        ChildDeviceSettingActivity admin = launch(ChildDeviceSettingActivity.class, next);
        RecyclerView list = ((UniversalRVWithPullToRefresh) admin.findViewById(R.id.recycle_list)).getRecyclerView();
        awaitOnMain(() -> count(list) == 5);
        // Row 0 is the three-gang switch, the first child added.
        tap(HomeRig.shownRow(row(list, 0).findViewById(R.id.switch_open)));
        awaitOnMain(() -> rig.server.gateways.homeOf(SWITCH) == 0);
        // The socket stays at 1, so the tap changed only the row it was made on.
        assertEquals(1, rig.server.gateways.homeOf(SOCKET));
    }

    @Test
    public void sensorSettingsTurnPushOff() {
        DeviceSettingsActivity screen = launch(DeviceSettingsActivity.class,
                childIntent(DeviceSettingsActivity.class, SENSOR, "G-MC", "Front door"));
        com.welnetra.common.widget.EntryView push = (com.welnetra.common.widget.EntryView) screen.findViewById(R.id.camera_open_setting_lay);
        // The switch reads open only once device_detail's state_push "1" has arrived, so the tap
        // waits for it.
        awaitOnMain(push::isSwitchOpen);   // state_push "1" from device_detail
        tap(HomeRig.shownRow(push));
        awaitOnMain(() -> "0".equals(rig.server.gateways.propOf(SENSOR, "state_push")));
        // The switch shows off after the server has stored "0" above.
        awaitOnMain(() -> !push.isSwitchOpen());
    }
}
