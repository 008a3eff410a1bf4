package com.welnetra.common.adding;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BindFailActivity;
import com.welnetra.common.ui.activity.DeviceNetCfgActivity;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scanned or typed device id leads, through the online check and a hub's pairing, to naming the device. */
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

    /** Types an id into the scan screen's manual entry dialog (nav bar edit button) and confirms it. */
    private static void typeId(DeviceScanCodeActivity scan, String id) {
        HomeRig.tap(HomeRig.shownRow(scan.findViewById(R.id.NavBar_RightFirst)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_camera_id_edt)).setText(id);
        HomeRig.touch(HomeRig.shownRow(dialog.findViewById(R.id.add_camera_next_tv)));
    }

    /**
     * A lock hub's id typed by hand -> on line and unbound -> DeviceNetCfg: the hub matches, hears
     * the lock and takes it -> naming binds the hub.
     */
    @Test
    public void aTypedHubIdIsCheckedPairedWithItsLockAndBound() {
        String hub = "HUBI9P000000001A";
        rig.server.adding.deviceOnline(hub, "I9P");
        DeviceScanCodeActivity scan = HomeRig.open(DeviceScanCodeActivity.class,
                new Intent().putExtra("device_type_str", "I9P"));
        typeId(scan, hub);
        Intent cfgIntent = AddDeviceRig.started(scan);
        assertEquals(DeviceNetCfgActivity.class.getName(), cfgIntent.getComponent().getClassName());
        assertEquals(hub, cfgIntent.getStringExtra("intent_string"));

        DeviceNetCfgActivity cfg = HomeRig.open(DeviceNetCfgActivity.class, cfgIntent);
        // The lock's pairing button is pressed once the hub matches.
        HomeRig.awaitOnMain(() -> rig.server.adding.subDevicePairing(hub, "LOCKI9P00000001", "LOCK"));
        HomeRig.awaitSettled();   // the match-start answer starts the countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));   // the find poll, at the fifth tick
        Intent sceneIntent = AddDeviceRig.started(cfg);
        assertEquals(SelectedSceneActivity.class.getName(), sceneIntent.getComponent().getClassName());
        assertEquals(hub, rig.server.adding.hubOf("LOCKI9P00000001"));

        SelectedSceneActivity scene = HomeRig.open(SelectedSceneActivity.class, sceneIntent);
        ((EditText) scene.findViewById(R.id.et_device_name)).setText("FrontDoor");
        HomeRig.tap(HomeRig.shownRow(scene.findViewById(R.id.WDevice_GLW)));
        HomeRig.awaitOnMain(() -> "FrontDoor".equals(rig.server.home.nameOf(hub)));
        assertEquals(rig.userId, rig.server.home.ownerOf(hub));
    }

    /**
     * Rules: a typed id must have 16 characters; an id never seen on line goes to the bind-failed
     * page; a hub another user holds is refused with bind_fail_tips_2 and nothing opens.
     */
    @Test
    public void aShortIdIsRefusedAndAnUnknownOrTakenOneFails() {
        DeviceScanCodeActivity scan = HomeRig.open(DeviceScanCodeActivity.class,
                new Intent().putExtra("device_type_str", "I9P"));
        typeId(scan, "HUB123");
        assertEquals(scan.getString(R.string.input_ID), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).peekNextStartedActivity());

        typeId(scan, "HUBI9P0000000009");
        Intent fail = AddDeviceRig.started(scan);
        assertEquals(BindFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals("I9P", fail.getStringExtra("device_type_str"));

        rig.server.home.addDevice(rig.server.register("13700000099", "secret12"), "HUBI9P000000002B", "I9P", "Theirs");
        DeviceScanCodeActivity again = HomeRig.open(DeviceScanCodeActivity.class,
                new Intent().putExtra("device_type_str", "I9P"));
        typeId(again, "HUBI9P000000002B");
        HomeRig.awaitOnMain(() -> again.getString(R.string.bind_fail_tips_2).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).peekNextStartedActivity());
    }
}
