/*
 * Robolectric tests that add a C1 Wi-Fi plug by smart config against the test server held by
 * HomeRig. Before each test the rig starts, logs in, and sets C1 on the DeviceBindChecker
 * singleton, which in these tests makes the Wi-Fi form lead to the smart-config screen; after each
 * test the rig stops. A PairingPlug on loopback plays the plug: it answers its UUID only to the
 * right network and password, and on the first such packet it tells the server the plug is on
 * line. The main test reads the intent each screen starts and opens that activity, going from the
 * form to the smart-config screen to the naming screen.
 */
package com.welnetra.common.adding;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BindFailActivity;
import com.welnetra.common.ui.activity.DeviceSmartConnectActivity;
import com.welnetra.common.ui.activity.DeviceWifiSetActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Add a Wi-Fi plug by smart config, from the Wi-Fi form to its bind under the name given. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceSmartConfigTest {

    /**
     * The plug's UUID: PairingPlug answers it to the phone, and it reaches the naming screen as
     * the "intent_string" extra.
     */
    private static final String PLUG = "PLUGC10000000001";
    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        rig.loginToHome();
        DeviceBindChecker.getInstance().setDevice(DeviceType.C1);   // as the guide's toWifiPager("C1") does
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** The phone is on the router "HomeNet" at the given frequency (MHz). */
    static void phoneOnWifi(int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setFrequency(frequency);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Wi-Fi form (name from the phone's Wi-Fi) -> smart config -> the plug answers -> name it -> bound. */
    @Test
    public void aPlugThatJoinsTheWifiIsBoundUnderItsName() throws Exception {
        // 2437 MHz lies in the 2.4 GHz band, which the form accepts.
        phoneOnWifi(2437);
        // Closed by try-with-resources, which clears the port property and closes the socket even
        // when an assertion fails.
        try (PairingPlug plug = new PairingPlug("HomeNet", "pass1234", PLUG, () -> rig.server.adding.deviceOnline(PLUG, "C1"))) {
            DeviceWifiSetActivity wifi = HomeRig.open(DeviceWifiSetActivity.class, new Intent());
            // The name field is filled from the connection info set above.
            assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.et_wifi_name)).getText().toString());
            ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("pass1234");
            HomeRig.tap(HomeRig.shownRow(wifi.findViewById(R.id.tv_send_wifi)));
            Intent connect = AddDeviceRig.started(wifi);
            assertEquals(DeviceSmartConnectActivity.class.getName(), connect.getComponent().getClassName());

            DeviceSmartConnectActivity smart = HomeRig.open(DeviceSmartConnectActivity.class, connect);
            Intent sceneIntent = AddDeviceRig.started(smart);
            assertEquals(SelectedSceneActivity.class.getName(), sceneIntent.getComponent().getClassName());
            assertEquals(PLUG, sceneIntent.getStringExtra("intent_string"));

            SelectedSceneActivity scene = HomeRig.open(SelectedSceneActivity.class, sceneIntent);
            ((EditText) scene.findViewById(R.id.et_device_name)).setText("KitchenPlug");
            HomeRig.tap(HomeRig.shownRow(scene.findViewById(R.id.WDevice_GLW)));
            // The name reaches the server some time after the tap, so wait for it before checking
            // the owner.
            HomeRig.awaitOnMain(() -> "KitchenPlug".equals(rig.server.home.nameOf(PLUG)));
            assertEquals(rig.userId, rig.server.home.ownerOf(PLUG));
        }
    }

    /** Rule: a smart device needs the phone on 2.4 GHz; on 5 GHz the form refuses to send. */
    @Test
    public void aPhoneOn5GHzIsRefused() {
        // 5180 MHz lies in the 5 GHz band.
        phoneOnWifi(5180);
        DeviceWifiSetActivity wifi = HomeRig.open(DeviceWifiSetActivity.class, new Intent());
        ((TextView) wifi.findViewById(R.id.et_wifi_name)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("pass1234");
        HomeRig.tap(HomeRig.shownRow(wifi.findViewById(R.id.tv_send_wifi)));
        assertEquals(wifi.getString(R.string.device_on_supper), ShadowToast.getTextOfLatestToast());
        // No screen is started, so the user stays on the form.
        assertNull(shadowOf(wifi).peekNextStartedActivity());
    }

    /**
     * Rule: a plug that cannot join (wrong password) never answers; the countdown of 120 one-second
     * ticks ends on the bind-failed page (bracketed, as the ticks start a moment after the screen opens).
     */
    @Test
    public void aPlugThatNeverAnswersEndsOnTheFailPage() throws Exception {
        // The plug still expects pass1234, but the screen below sends wrong999, so no packet
        // matches, the plug never answers and its on-line callback never runs.
        try (PairingPlug plug = new PairingPlug("HomeNet", "pass1234", PLUG, () -> rig.server.adding.deviceOnline(PLUG, "C1"))) {
            Intent connect = new Intent().putExtra("WIFI_NAME", "HomeNet").putExtra("WIFI_PASSWORD", "wrong999");
            DeviceSmartConnectActivity smart = HomeRig.open(DeviceSmartConnectActivity.class, connect);
            HomeRig.settle(2500);   // the library sends a few times
            // Time so far: 2.5 + 110 = 112.5 s, still inside the 120 ticks; the next idle brings
            // it to 112.5 + 15 = 127.5 s, past them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
            assertNull(shadowOf(smart).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Intent fail = AddDeviceRig.started(smart);
            assertEquals(BindFailActivity.class.getName(), fail.getComponent().getClassName());
            // The type string comes from the C1 set on the singleton in setUp.
            assertEquals("C1", fail.getStringExtra("device_type_str"));
            // No owner, because the plug was never bound.
            assertNull(rig.server.home.ownerOf(PLUG));
        }
    }
}
