/*
 * Drives SmartSwitchActivity for a three-gang switch, where nav index 0 to 2 maps to gangs 1 to 3
 * and its checked state mirrors the server's switch_1 to switch_3 fields. One test toggles gangs
 * from the screen, one renames a key through the rename dialog and reopens the screen, and one
 * pushes a device-change message on the user's topic while the screen is open. Each test gets a
 * fresh GatewayRig, so reported fields and key names do not carry over.
 */
package com.welnetra.common.gateway;

import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.SmartSwitchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A three-gang wall switch; each gang toggles on the gateway and shows its state; keys are renamed. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySwitchTest {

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
    public void eachGangTogglesAndShowsItsState() {
        rig.server.gateways.report(SWITCH, "switch_3", "1");   // gang 3 was switched on at the wall
        SmartSwitchActivity screen = launch(SmartSwitchActivity.class, childIntent(SmartSwitchActivity.class, SWITCH, "G-K3", "Hall switch"));
        // Index 2 is gang 3, checked because of the report made before launch; gang 1 stays
        // unchecked.
        awaitOnMain(() -> navChecked(screen, R.id.device_info_ctrl_bar, 2));
        assertFalse(navChecked(screen, R.id.device_info_ctrl_bar, 0));

        tapNav(screen, R.id.device_info_ctrl_bar, "Key 1");
        awaitOnMain(() -> navChecked(screen, R.id.device_info_ctrl_bar, 0));
        tapNav(screen, R.id.device_info_ctrl_bar, "Key 3");
        // The second tap comes only after the first tap's answer has changed the screen.
        awaitOnMain(() -> !navChecked(screen, R.id.device_info_ctrl_bar, 2));

        assertEquals("1", rig.server.gateways.fieldOf(SWITCH, "switch_1"));
        assertEquals("0", rig.server.gateways.fieldOf(SWITCH, "switch_2"));
        // Gang 2 was never tapped and stays 0; gang 3 went from 1 to 0.
        assertEquals("0", rig.server.gateways.fieldOf(SWITCH, "switch_3"));
    }

    @Test
    public void renamedKeyIsKeptAndShownNextTime() {
        SmartSwitchActivity screen = launch(SmartSwitchActivity.class, childIntent(SmartSwitchActivity.class, SWITCH, "G-K3", "Hall switch"));
        // tv_name_1 shows the second key's default name; waiting for it means the names have
        // loaded.
        awaitOnMain(() -> "按键2".equals(text(screen, R.id.tv_name_1)));
        HomeRig.touch(HomeRig.shownRow(screen.findViewById(R.id.tv_name_1)));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_camera_id_edt)).setText("Porch");
        // The dialog's right button confirms the text typed into its field.
        HomeRig.touch(HomeRig.shownRow(dialog.findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> "Porch".equals(text(screen, R.id.tv_name_1)));

        SmartSwitchActivity again = launch(SmartSwitchActivity.class, childIntent(SmartSwitchActivity.class, SWITCH, "G-K3", "Hall switch"));
        awaitOnMain(() -> "Porch".equals(text(again, R.id.tv_name_1)));
        // The first key keeps its default name, so only the renamed key changed.
        assertTrue(text(again, R.id.tv_name_0).startsWith("按键1"));
    }

    @Test
    public void aGangSwitchedAtTheWallShowsOnTheOpenScreen() throws Exception {
        // The host hands over the notify channel that home binds after login, and it subscribes to the user's pushes.
        bindPushes();

        SmartSwitchActivity screen = launch(SmartSwitchActivity.class, childIntent(SmartSwitchActivity.class, SWITCH, "G-K3", "Hall switch"));
        awaitOnMain(() -> "按键2".equals(text(screen, R.id.tv_name_1)));
        // Settling first lets the screen's own load answers land, so none of them arrives after
        // the push and overwrites it.
        HomeRig.awaitSettled();
        assertFalse(navChecked(screen, R.id.device_info_ctrl_bar, 1));

        // Gang 2 is switched on at the wall; the cloud tells the app on the user's topic.
        rig.server.gateways.report(SWITCH, "switch_2", "1");
        // The message carries only the changed field, switch_2, for the wall switch's device id.
        rig.server.notifyUser(rig.userId, "{\"type\":\"G_DEVICECHANGE\",\"data\":{\"device_id\":\"" + SWITCH + "\",\"switch_2\":\"1\"}}");
        awaitOnMain(() -> navChecked(screen, R.id.device_info_ctrl_bar, 1));
        assertFalse(navChecked(screen, R.id.device_info_ctrl_bar, 0));
    }
}
