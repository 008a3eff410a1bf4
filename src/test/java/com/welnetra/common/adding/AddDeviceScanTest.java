package com.welnetra.common.adding;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15 (first part): a scanned camera code leads to naming the new device. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceScanTest {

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
    public void aScannedCameraCodeOpensNaming() {
        DeviceScanCodeActivity scan = HomeRig.open(DeviceScanCodeActivity.class,
                new Intent().putExtra("device_type_str", "Q2P"));
        // The camera decodes the sticker and hands the scanner's result handler the code.
        scan.handleResult(new Result(" CAMQ2P0000000002 ", null, null, BarcodeFormat.QR_CODE));
        Intent scene = AddDeviceRig.started(scan);
        assertEquals(SelectedSceneActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals("CAMQ2P0000000002", scene.getStringExtra("intent_string"));
        assertTrue(scene.getBooleanExtra("IS_BIND", false));
        assertTrue(scan.isFinishing());
    }
}
