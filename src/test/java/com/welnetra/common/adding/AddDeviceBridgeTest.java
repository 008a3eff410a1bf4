package com.welnetra.common.adding;

import android.content.Intent;

import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.base.JsInterface;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 70: what a guide page asks of the app through window.JSInterface opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceBridgeTest {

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
    public void thePageOpensTheScreensItNames() {
        Intent guideIntent = new Intent().putExtra("intent_string", rig.server.url() + "/h5/device_guide.html?type=C1");
        BrowserActivity guide = HomeRig.open(BrowserActivity.class, guideIntent);
        JsInterface page = AddDeviceRig.bridge(guide);

        assertEquals(rig.userId, page.getUserId());

        page.toAddDevicePager("C1");
        Intent scene = AddDeviceRig.started(guide);
        assertEquals(SelectedSceneActivity.class.getName(), scene.getComponent().getClassName());
        assertTrue(scene.getBooleanExtra("IS_BIND", false));
        assertEquals(DeviceType.C1, DeviceBindChecker.getInstance().getDevice());

        page.openNewBrowser(rig.server.url() + "/h5/help.html");
        Intent help = AddDeviceRig.started(guide);
        assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(rig.server.url() + "/h5/help.html", help.getStringExtra("intent_string"));

        page.openMall();
        Intent mall = AddDeviceRig.started(guide);
        assertEquals(HomeActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("intent_start_mall", mall.getStringExtra("intent_start_mall"));

        page.toScanPager("GW");
        Intent scan = AddDeviceRig.started(guide);
        assertEquals(DeviceScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("GW", scan.getStringExtra("device_type_str"));
        assertTrue(guide.isFinishing());
    }
}
