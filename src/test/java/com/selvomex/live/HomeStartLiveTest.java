/*
 * Drives the home screen's centre sheet as a certified user who has flow left and a bound camera,
 * and checks that choosing a device live opens StartLiveActivity. HomeRig supplies the server, the
 * logged-in user and the tap and settle helpers; each tap is followed by a settle so server
 * answers and dialogs land before the next lookup.
 */
package com.selvomex.live;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.selvomex.live.activity.StartLiveActivity;
import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** From the home screen: a certified user with a camera and flow left starts a device live from the centre sheet. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartLiveTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void centreSheetDeviceLiveOpensStartLive() {
        // Status "2" is the certified state; LiveStartChecksTest shows the sheet refusing any
        // other status.
        rig.server.setAuth(rig.userId, "2");
        // With 2 of 10 used, flow is left; equal figures count as used up.
        rig.server.shop.setFlow(rig.userId, 10, 2);
        rig.server.home.addDevice(rig.userId, "CAM1", "Q2P", "Porch camera");
        HomeActivity home = rig.loginToHome();
        HomeRig.awaitSettled();

        // Tapping the centre button first asks the server for these checks, so the sheet appears
        // only after the settle.
        HomeRig.tap(HomeRig.shownRow(home.findViewById(R.id.iv_add_live)));
        HomeRig.awaitSettled();
        // Advances the main looper 300 ms so posted work that shows the sheet has run before the
        // latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        HomeRig.tap(HomeRig.shownRow(sheet.findViewById(R.id.ll_device_live)));
        HomeRig.awaitSettled();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(StartLiveActivity.class.getName(), started.getComponent().getClassName());
        // Type 0 is the device live that the chosen row starts.
        assertEquals(0, started.getIntExtra("live_type", -1));
    }
}
