/*
 * Robolectric tests that set the Wi-Fi again for a device already bound to the user but off line,
 * plus one test of the Wi-Fi form's help link. A BrowserActivity is opened with "reset_wifi" and
 * the device id, and its bridge's toWifiPager is then called. That call marks the chosen
 * DeviceType for re-configuring and stores the device's UUID on it. The Wi-Fi form then leads to
 * sound wave for the Q2P camera or to smart config for the C1 plug. On success a done dialog
 * appears instead of the naming screen, and the device is on line again with its old name. The
 * DeviceType values are shared singletons, so tearDown clears these marks before stopping the rig.
 */
package com.welnetra.common.adding;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.DeviceCheckBindActivity;
import com.welnetra.common.ui.activity.DeviceSmartConnectActivity;
import com.welnetra.common.ui.activity.DeviceSonicWaveSendActivity;
import com.welnetra.common.ui.activity.DeviceWifiSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set an off-line device's Wi-Fi again (sound wave from the offline help page, smart config); the Wi-Fi form's help link. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceWifiResetTest {

    /**
     * Bound in setUp under the name "Porch" and set off line.
     */
    private static final String CAMERA = "CAMQ2P0000000007";
    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        rig.server.home.addDevice(rig.userId, CAMERA, "Q2P", "Porch");
        rig.server.home.setOnline(CAMERA, false);   // the camera lost its Wi-Fi
        rig.loginToHome();
    }

    @After
    public void tearDown() {
        // The device types are shared singletons: the re-configure marks must not reach other tests.
        for (DeviceType type : new DeviceType[]{DeviceType.Q2P, DeviceType.C1}) {
            // Undoes what toWifiPager set in these tests: the re-configure flag and the stored
            // UUID, on Q2P for the camera and C1 for the plug.
            type.setResultWifi(false);
            type.setDeviceUUID("");
        }
        rig.stop();
    }

    /** Offline help page (as the live page opens it) -> toWifiPager -> sound wave -> the online check -> done. */
    @Test
    public void anOfflineCameraGetsItsWifiAgainAndIsOnline() {
        Intent helpIntent = new Intent()
                .putExtra("intent_string", ApiClient.getInstance().offlineHelpUrl)
                .putExtra("intent_bean", CameraRig.camera(CAMERA, "Q2P"))
                .putExtra("reset_wifi", true)
                .putExtra("intent_device_Id", CAMERA);
        BrowserActivity help = HomeRig.open(BrowserActivity.class, helpIntent);
        // Calls the bridge method directly, as the page's script would.
        AddDeviceRig.bridge(help).toWifiPager("Q2P");
        Intent wifiIntent = AddDeviceRig.started(help);
        assertEquals(DeviceWifiSetActivity.class.getName(), wifiIntent.getComponent().getClassName());
        // toWifiPager has marked Q2P for re-configuring and stored this camera's UUID on it.
        assertTrue(DeviceType.Q2P.isResultWifi());
        assertEquals(CAMERA, DeviceType.Q2P.getDeviceUUID());

        DeviceWifiSetActivity wifi = HomeRig.open(DeviceWifiSetActivity.class, wifiIntent);
        ((TextView) wifi.findViewById(R.id.et_wifi_name)).setText("NewRouter");
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("router99");
        HomeRig.tap(HomeRig.shownRow(wifi.findViewById(R.id.tv_send_wifi)));
        // With Q2P chosen, the form leads to the sound-wave screen.
        DeviceSonicWaveSendActivity wave = HomeRig.open(DeviceSonicWaveSendActivity.class, AddDeviceRig.started(wifi));
        HomeRig.tap(HomeRig.shownRow(wave.findViewById(R.id.SonicWare_Send)));
        HomeRig.awaitOnMain(() -> wave.findViewById(R.id.SonicWare_Next).isEnabled());
        // The camera hears the new router's name and password and reports back with its existing
        // UUID.
        rig.server.adding.deviceHeard("NewRouter\nrouter99\n" + rig.userId + "\nYOUR_APP_ID", CAMERA, "Q2P");
        HomeRig.tap(HomeRig.shownRow(wave.findViewById(R.id.SonicWare_Next)));

        DeviceCheckBindActivity check = HomeRig.open(DeviceCheckBindActivity.class, AddDeviceRig.started(wave));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // the online check, at the fifth tick
        // Wait until the latest dialog is one with a message view before reading it.
        HomeRig.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_Content) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(check.getString(R.string.WirelessDevice_Dialog_ResetWifiSuccess),
                ((TextView) done.findViewById(R.id.MessageDialog_Content)).getText().toString());
        assertNull(shadowOf(check).peekNextStartedActivity());   // no naming: the camera stays as it was
        // Its right button closes the dialog and finishes the check screen.
        HomeRig.touch(HomeRig.shownRow(done.findViewById(R.id.MessageDialog_RightBtn)));
        assertTrue(check.isFinishing());
        // The server has the camera on line ("1") with its name untouched.
        assertEquals("1", rig.server.home.onlineOf(CAMERA));
        assertEquals("Porch", rig.server.home.nameOf(CAMERA));
    }

    /** A plug's Wi-Fi set again by smart config (the settings' flicker page): it joins, comes back on line, stays as it was. */
    @Test
    public void aPlugsWifiIsSetAgainBySmartConfig() throws Exception {
        // A second device, a C1 plug named "Kettle", bound and off line.
        String plugId = "PLUGC10000000002";
        rig.server.home.addDevice(rig.userId, plugId, "C1", "Kettle");
        rig.server.home.setOnline(plugId, false);
        // Being on 2.4 GHz HomeNet fills the form's name field, so only the password is typed.
        AddDeviceSmartConfigTest.phoneOnWifi(2437);
        Intent flicker = new Intent()
                .putExtra("intent_device_Id", plugId)
                .putExtra("reset_wifi", true)
                .putExtra("intent_string", ApiClient.getInstance().flickerHtmlUrl + "C1");
        BrowserActivity page = HomeRig.open(BrowserActivity.class, flicker);
        AddDeviceRig.bridge(page).toWifiPager("C1");
        DeviceWifiSetActivity wifi = HomeRig.open(DeviceWifiSetActivity.class, AddDeviceRig.started(page));
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("pass1234");
        // The plug is created before the send tap, so its port property is set before the
        // smart-config screen opens.
        try (PairingPlug plug = new PairingPlug("HomeNet", "pass1234", plugId, () -> rig.server.adding.deviceOnline(plugId, "C1"))) {
            HomeRig.tap(HomeRig.shownRow(wifi.findViewById(R.id.tv_send_wifi)));
            DeviceSmartConnectActivity smart = HomeRig.open(DeviceSmartConnectActivity.class, AddDeviceRig.started(wifi));
            HomeRig.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_Content) != null);
            assertEquals(smart.getString(R.string.WirelessDevice_Dialog_ResetWifiSuccess),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_Content)).getText().toString());
            // No screen is started: re-configuring binds nothing and asks for no name.
            assertNull(shadowOf(smart).peekNextStartedActivity());   // no bind, no naming
        }
        // Checked after the plug is closed; its callback has already put the plug on line.
        assertEquals("1", rig.server.home.onlineOf(plugId));
        assertEquals("Kettle", rig.server.home.nameOf(plugId));
    }

    /** The Wi-Fi form's help link opens the help page. */
    @Test
    public void theWifiFormsHelpLinkOpensTheHelpPage() {
        // Sets Q2P as the chosen type before the form opens, as the other tests do.
        com.welnetra.common.api.DeviceBindChecker.getInstance().setDevice(DeviceType.Q2P);
        DeviceWifiSetActivity wifi = HomeRig.open(DeviceWifiSetActivity.class, new Intent());
        TextView tips = wifi.findViewById(R.id.tv_help);
        ((Spanned) tips.getText()).getSpans(0, tips.getText().length(), ClickableSpan.class)[0].onClick(tips);
        Intent page = AddDeviceRig.started(wifi);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The browser is opened on the help URL.
        assertEquals(ApiClient.getInstance().helpUrl, page.getStringExtra("intent_string"));
    }
}
