/*
 * Opens the device catalogue, waits for the server's list and for the loading dialog to close,
 * picks a camera type by its shown name, then follows the started guide page through the bridge's
 * toWifiPager to the Wi-Fi form.
 */
package com.welnetra.common.adding;

import android.content.Intent;

import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.DeviceListActivity;
import com.welnetra.common.ui.activity.DeviceWifiSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Pick a device type from the server's catalogue and open its setup guide. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceGuideTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        rig.loginToHome();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aCameraTypeOpensItsGuideWhichLeadsToTheWifiForm() {
        DeviceListActivity list = HomeRig.open(DeviceListActivity.class, new Intent());
        // Waits until the Q2 Pro row is laid out on screen, not just present in the adapter, so
        // the tap below can hit it.
        HomeRig.awaitOnMain(() -> AddDeviceRig.shownRow(list.findViewById(R.id.recycler_view_content), R.id.tv_device_name, "Q2 Pro") != null);
        HomeRig.awaitSettled();
        assertFalse("the loading spinner is gone once the catalogue shows", ShadowDialog.getLatestDialog().isShowing());
        HomeRig.tap(AddDeviceRig.shownRow(list.findViewById(R.id.recycler_view_content), R.id.tv_device_name, "Q2 Pro"));
        Intent guide = AddDeviceRig.started(list);
        assertEquals(BrowserActivity.class.getName(), guide.getComponent().getClassName());
        // The guide URL is built from the server address plus the type code Q2P that the catalogue
        // row carries.
        assertEquals(rig.server.url() + "/h5/device_guide.html?type=Q2P", guide.getStringExtra("intent_string"));

        // The guide page's "next" button calls the bridge.
        BrowserActivity browser = HomeRig.open(BrowserActivity.class, guide);
        // toWifiPager opens the Wi-Fi form and records Q2P as the device being bound.
        AddDeviceRig.bridge(browser).toWifiPager("Q2P");
        assertEquals(DeviceWifiSetActivity.class.getName(), AddDeviceRig.started(browser).getComponent().getClassName());
        assertEquals(DeviceType.Q2P, DeviceBindChecker.getInstance().getDevice());
    }
}
