/*
 * Walks a sub-device through being added to a gateway. The sensor list opens a guide page, the
 * bridge's GATEWAY_CONFIG opens the pairing screen, the rig's server reports a switch the gateway
 * heard, and the bind ends on the naming screen. setUp puts the gateway on the user's account
 * before login, then subscribes the push service to the user's topic, which the bind step waits
 * on. Pairing runs on timed polls, so the tests move the main looper's clock forward with idleFor
 * by fixed amounts. Other tests cover the timeout to the fail page and picking a gateway from
 * GATEWAY_LIST.
 */
package com.welnetra.common.adding;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.gateway.GatewayRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BindFailActivity;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.GatewayListActivity;
import com.welnetra.common.ui.activity.SelectSensorActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;
import com.welnetra.common.ui.activity.SmartGatewayActivity;
import com.welnetra.common.ui.activity.SmartGatewayCfgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Add a sub-device to a gateway, from the gateway page's sensor list to the named child. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceGatewayTest {

    /**
     * Fixed ids shared by the server fixtures and the assertions; the switch id is what the server
     * reports and what the naming screen receives.
     */
    private static final String GATEWAY = "GWADD0000000001";
    private static final String SWITCH = "GK1ADD000000001";
    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        // Added before loginToHome, so the gateway is already on the user's account when the app
        // logs in.
        rig.server.gateways.addGateway(rig.userId, GATEWAY, "Hall gateway");
        rig.loginToHome();
        // Must come after login, because the push service subscribes to the logged-in user's
        // topic.
        AddDeviceRig.subscribePushes();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Sensor list -> guide page -> GATEWAY_CONFIG -> the gateway hears the switch -> pick, bind, push -> name. */
    @Test
    public void aSwitchHeardByTheGatewayIsAddedUnderItsName() {
        Intent sensors = new Intent().putExtra("intent_bean", GatewayRig.card(GATEWAY, "GW", "Hall gateway"));
        SelectSensorActivity pick = HomeRig.open(SelectSensorActivity.class, sensors);
        // Waits until the sensor list has loaded the 1-key switch row before touching it.
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(pick.findViewById(R.id.recycle_view), R.id.tv_device_name).contains("1-key switch"));
        HomeRig.touch(HomeRig.reach(HomeRig.row(pick.findViewById(R.id.recycle_view), R.id.tv_device_name, "1-key switch")));
        Intent guideIntent = AddDeviceRig.started(pick);
        assertEquals(BrowserActivity.class.getName(), guideIntent.getComponent().getClassName());
        // The guide URL carries the sub-device type and, as pid, the gateway that will host it.
        assertEquals(rig.server.url() + "/h5/add_sensor.html?device_type=G-K1&pid=" + GATEWAY, guideIntent.getStringExtra("intent_string"));

        // The guide page hands over to the native pairing screen.
        BrowserActivity guide = HomeRig.open(BrowserActivity.class, guideIntent);
        // The argument is JSON naming the gateway (GID) and the sub-device type (PID) the pairing
        // screen should use.
        AddDeviceRig.bridge(guide).toNativePage("GATEWAY_CONFIG", "{\"GID\":\"" + GATEWAY + "\",\"PID\":\"G-K1\"}");
        Intent cfgIntent = AddDeviceRig.started(guide);
        assertEquals(SmartGatewayCfgActivity.class.getName(), cfgIntent.getComponent().getClassName());

        SmartGatewayCfgActivity cfg = HomeRig.open(SmartGatewayCfgActivity.class, cfgIntent);
        // Tells the server the gateway heard the switch, retried on the main thread until that
        // call returns true.
        HomeRig.awaitOnMain(() -> rig.server.adding.subDevicePairing(GATEWAY, SWITCH, "G-K1"));
        HomeRig.awaitSettled();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));   // the find poll, at the fifth tick
        // The heard switch is listed under its type's display name from DeviceType.GK1.
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(cfg.findViewById(R.id.recycle_view), R.id.tv_device_name)
                .contains(cfg.getString(DeviceType.GK1.getDeviceName())));
        View send = cfg.findViewById(R.id.tv_send_wifi);
        HomeRig.tap(send);
        // The bind is done once the server lists the gateway as the switch's hub.
        HomeRig.awaitOnMain(() -> GATEWAY.equals(rig.server.adding.hubOf(SWITCH)));
        // The gateway took the switch; the cloud tells the app on the user's topic.
        Intent sceneIntent = AddDeviceRig.started(cfg);
        assertEquals(SelectedSceneActivity.class.getName(), sceneIntent.getComponent().getClassName());
        // The naming screen gets the switch id, not the gateway id, and the bind checker now holds
        // GK1.
        assertEquals(SWITCH, sceneIntent.getStringExtra("intent_string"));
        assertEquals(DeviceType.GK1, DeviceBindChecker.getInstance().getDevice());

        SelectedSceneActivity scene = HomeRig.open(SelectedSceneActivity.class, sceneIntent);
        ((EditText) scene.findViewById(R.id.et_device_name)).setText("HallLight");
        // Confirms the name; the gateway page opened next must then list the switch as HallLight.
        HomeRig.tap(HomeRig.shownRow(scene.findViewById(R.id.WDevice_GLW)));
        HomeRig.awaitSettled();

        Intent page = new Intent().putExtra("intent_bean", GatewayRig.card(GATEWAY, "GW", "Hall gateway"));
        SmartGatewayActivity gateway = HomeRig.open(SmartGatewayActivity.class, page);
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(gateway.findViewById(R.id.recycle_view), R.id.tv_device_name).contains("HallLight"));

        // Heard again, the switch is already bound: the dialog's button opens the gateway's page.
        SmartGatewayCfgActivity again = HomeRig.open(SmartGatewayCfgActivity.class, cfgIntent);
        HomeRig.awaitOnMain(() -> rig.server.adding.subDevicePairing(GATEWAY, SWITCH, "G-K1"));
        HomeRig.awaitSettled();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Waits for any heard row, then presses send; this time the bound switch brings a confirm
        // dialog instead of the naming screen.
        HomeRig.awaitOnMain(() -> !HomeRig.rowTexts(again.findViewById(R.id.recycle_view), R.id.tv_device_name).isEmpty());
        HomeRig.tap(again.findViewById(R.id.tv_send_wifi));
        HomeRig.awaitOnMain(() -> confirm() != null);
        HomeRig.touch(HomeRig.shownRow(confirm().findViewById(R.id.MessageDialog_RightBtn)));
        // The dialog's right button starts the gateway page, which still lists HallLight.
        SmartGatewayActivity bound = HomeRig.open(SmartGatewayActivity.class, AddDeviceRig.started(again));
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(bound.findViewById(R.id.recycle_view), R.id.tv_device_name).contains("HallLight"));
    }

    /**
     * Searches all shown dialogs, not just the latest, for one that is showing and has the
     * right-hand button; returns null when none has.
     */
    private static android.app.Dialog confirm() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.MessageDialog_RightBtn) != null).findFirst().orElse(null);
    }

    /** Rule: when no sub-device is heard, the pairing window of 120 ticks ends on the bind-failed page. */
    @Test
    public void aPairingWindowWithNothingHeardEndsOnTheFailPage() {
        // Opens the pairing screen straight from its two extras, with no guide page, and the
        // server never reports a device.
        Intent cfgIntent = new Intent().putExtra("device_id", GATEWAY).putExtra("device_type", "G-K1");
        SmartGatewayCfgActivity cfg = HomeRig.open(SmartGatewayCfgActivity.class, cfgIntent);
        HomeRig.awaitSettled();
        // 125 seconds of looper time runs past the 120-tick window, so the screen gives up and
        // opens the fail page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        Intent fail = AddDeviceRig.started(cfg);
        assertEquals(BindFailActivity.class.getName(), fail.getComponent().getClassName());
        // The fail page gets the sub-device type under device_type_str.
        assertEquals("G-K1", fail.getStringExtra("device_type_str"));
    }

    /** A guide page asks for the gateway list (GATEWAY_LIST); picking the user's gateway opens its guide for the type. */
    @Test
    public void aGuidePagePicksTheGatewayFromTheList() {
        BrowserActivity guide = HomeRig.open(BrowserActivity.class,
                new Intent().putExtra("intent_string", rig.server.url() + "/h5/device_guide.html?type=G-K1"));
        // GATEWAY_LIST takes the sub-device type and opens the user's gateway list.
        AddDeviceRig.bridge(guide).toNativePage("GATEWAY_LIST", "G-K1");
        Intent listIntent = AddDeviceRig.started(guide);
        assertEquals(GatewayListActivity.class.getName(), listIntent.getComponent().getClassName());

        GatewayListActivity list = HomeRig.open(GatewayListActivity.class, listIntent);
        HomeRig.awaitOnMain(() -> HomeRig.rowTexts(list.findViewById(R.id.recycleView), R.id.tv_device_name).contains("Hall gateway"));
        HomeRig.awaitSettled();
        HomeRig.touch(HomeRig.reach(HomeRig.row(list.findViewById(R.id.recycleView), R.id.tv_device_name, "Hall gateway")));
        Intent page = AddDeviceRig.started(list);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // Picking a gateway opens the browser on ApiClient's browserUrl followed by the type and
        // the gateway id as pid.
        assertEquals(ApiClient.getInstance().browserUrl + "G-K1&pid=" + GATEWAY, page.getStringExtra("intent_string"));
        assertEquals(GATEWAY, page.getStringExtra("intent_device_Id"));
    }
}
