package com.selvomex.live;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selvomex.live.activity.VerifiedActivity;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.DeviceListActivity;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The refusals of starting a live on the home screen's centre sheet: no certification (or a refused one), a certification in review,
 * no camera for a device live, no live flow left. Each shows its prompt and no live starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStartChecksTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Not certified, then refused: each prompt's right button opens the certification screen. */
    @Test
    public void uncertifiedOrRefusedUserIsSentToCertification() {
        rig.server.setAuth(rig.userId, stubs.server.LiveRoutes.AUTH_NONE);
        HomeActivity home = login();

        Dialog prompt = choose(home, R.id.ll_device_live);
        assertEquals(home.getString(R.string.ertification_info), textOf(prompt, R.id.MessageDialog_Content));
        assertEquals(home.getString(R.string.perfect_information), textOf(prompt, R.id.MessageDialog_RightBtn));
        assertOpened(home, prompt, VerifiedActivity.class);

        // The sheet asks the server again for a status other than "2".
        rig.server.setAuth(rig.userId, stubs.server.LiveRoutes.AUTH_REFUSED);
        prompt = choose(home, R.id.ll_phone_live);
        assertEquals(home.getString(R.string.forbid_info), textOf(prompt, R.id.MessageDialog_Content));
        assertEquals(home.getString(R.string.recertification), textOf(prompt, R.id.MessageDialog_RightBtn));
        assertOpened(home, prompt, VerifiedActivity.class);
    }

    /** In review: a notice with one button, which only closes it. */
    @Test
    public void certificationInReviewOnlyTellsTheUser() {
        rig.server.setAuth(rig.userId, stubs.server.LiveRoutes.AUTH_REVIEW);
        rig.server.shop.setFlow(rig.userId, 10, 2);
        rig.server.home.addDevice(rig.userId, "CAM1", "Q2P", "Porch camera");
        HomeActivity home = login();

        Dialog prompt = choose(home, R.id.ll_device_live);
        assertEquals(home.getString(R.string.audit_info), textOf(prompt, R.id.MessageDialog_Content));
        assertEquals(home.getString(R.string.i_know), textOf(prompt, R.id.MessageDialog_RightBtn));
        HomeRig.tap(HomeRig.shownRow(prompt.findViewById(R.id.MessageDialog_RightBtn)));
        HomeRig.awaitSettled();
        assertEquals(false, prompt.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Certified with flow, but no camera on Home: a device live asks to bind one (the device list). */
    @Test
    public void deviceLiveWithoutCameraAsksToBindOne() {
        rig.server.setAuth(rig.userId, stubs.server.LiveRoutes.AUTH_PASSED);
        rig.server.shop.setFlow(rig.userId, 10, 2);
        HomeActivity home = login();

        Dialog prompt = choose(home, R.id.ll_device_live);
        assertEquals(home.getString(R.string.please_bind_device), textOf(prompt, R.id.MessageDialog_Content));
        assertEquals(home.getString(R.string.go_bind), textOf(prompt, R.id.MessageDialog_RightBtn));
        assertOpened(home, prompt, DeviceListActivity.class);
    }

    /** Certified with a camera, but the flow is used up: device and phone live both offer the flow shop page. */
    @Test
    public void noFlowLeftOffersToBuyFlow() {
        rig.server.setAuth(rig.userId, stubs.server.LiveRoutes.AUTH_PASSED);
        rig.server.shop.setFlow(rig.userId, 10, 10);
        rig.server.home.addDevice(rig.userId, "CAM1", "Q2P", "Porch camera");
        HomeActivity home = login();

        for (int option : new int[]{R.id.ll_device_live, R.id.ll_phone_live}) {
            Dialog prompt = choose(home, option);
            assertEquals(home.getString(R.string.live_flows_inadequate), textOf(prompt, R.id.MessageDialog_Content));
            assertEquals(home.getString(R.string.go_buy), textOf(prompt, R.id.MessageDialog_RightBtn));
            Intent page = assertOpened(home, prompt, BrowserActivity.class);
            assertEquals(ApiClient.getInstance().buyFlowUrl, page.getStringExtra("intent_string"));
        }
        assertNull(rig.server.live.liveOf("phone-" + rig.userId));
        assertNull(rig.server.live.liveOf("CAM1"));
    }

    private HomeActivity login() {
        HomeActivity home = rig.loginToHome();
        HomeRig.awaitSettled();
        return home;
    }

    /** Taps the centre button, then an option of the sheet; returns the prompt that option shows. */
    private static Dialog choose(HomeActivity home, int option) {
        HomeRig.tap(HomeRig.shownRow(home.findViewById(R.id.iv_add_live)));
        HomeRig.awaitSettled();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(option));
        HomeRig.tap(sheet.findViewById(option));
        HomeRig.awaitSettled();
        assertEquals(false, sheet.isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(true, prompt.isShowing());
        return prompt;
    }

    /** Taps the prompt's right button; it must open exactly the screen given (and no live screen). */
    private static Intent assertOpened(HomeActivity home, Dialog prompt, Class<?> screen) {
        HomeRig.tap(HomeRig.shownRow(prompt.findViewById(R.id.MessageDialog_RightBtn)));
        HomeRig.awaitSettled();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        return started;
    }

    private static String textOf(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
