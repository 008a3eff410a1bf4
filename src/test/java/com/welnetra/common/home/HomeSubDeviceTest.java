/*
 * Checks that a gateway's child device gets its own Home card, and that tapping it starts
 * SmartSwitchActivity with a bean naming both the gateway and the child. setUp seeds one gateway
 * with one child on the stub server, and tearDown stops the rig.
 */
package com.welnetra.common.home;

import android.content.Intent;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.SmartSwitchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A gateway's sub-device has its own Home card, which opens its screen under the gateway. */
@RunWith(RobolectricTestRunner.class)
public class HomeSubDeviceTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        rig.server.gateways.addGateway(rig.userId, "GW1", "Hub");
        // Child K2-1 under GW1 is named "Hall light", the text its card is found by.
        rig.server.gateways.addChild("GW1", "K2-1", "G-K2", "Hall light");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aSwitchCardOpensTheSwitchScreen() {
        HomeActivity home = rig.loginToHome();
        HomeRig.awaitOnMain(() -> HomeFragmentTest.cardNames(home).contains("Hall light"));
        HomeRig.awaitSettled();
        // The tap goes to rl_item_layout inside the card.
        HomeRig.tap(HomeFragmentTest.card(home, "Hall light").findViewById(R.id.rl_item_layout));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SmartSwitchActivity.class.getName(), opened.getComponent().getClassName());
        // The bean arrives under intent_bean, with the gateway id as camera id and the child id
        // held separately.
        CameraBean bean = (CameraBean) opened.getSerializableExtra("intent_bean");
        assertEquals("GW1", bean.getCameraId());
        assertEquals("K2-1", bean.getChildDeviceId());
    }
}
