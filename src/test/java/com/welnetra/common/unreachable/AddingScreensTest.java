/*
 * Opens the older add-device screens directly and follows each handoff by checking the intent the
 * screen starts. The first test taps a light type in the type grid and checks that the bind
 * checker singleton holds it. It then opens the first wireless step from the started intent and on
 * to the gateway config screen, checking the type tag and gateway id carried along. The second
 * test opens the camera offline help and clicks the last link in its text. A HomeRig is started
 * before each test and stopped after it.
 */
package com.welnetra.common.unreachable;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.GridView;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.lock.LockRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CameraOfflineHelpActivity;
import com.welnetra.common.ui.activity.DeviceInformationActivity;
import com.welnetra.common.ui.activity.DeviceSelectTypeActivity;
import com.welnetra.common.ui.activity.DeviceWifiSetActivity;
import com.welnetra.common.ui.activity.DeviceWirelessAddFirstActivity;
import com.welnetra.common.ui.activity.DeviceWirelessAddSecondActivity;
import com.welnetra.common.ui.activity.SmartGatewayCfgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.welnetra.common.home.HomeRig.open;
import static com.welnetra.common.home.HomeRig.tap;
import static com.welnetra.common.unreachable.GatewayLockWizardsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Unreachable screens: the older add-device type grid, the wireless steps and the offline help. */
@RunWith(RobolectricTestRunner.class)
public class AddingScreensTest {

    /**
     * Created fresh in setUp and stopped in tearDown, so no server state carries over between
     * tests.
     */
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
    public void pickingALightLeadsThroughTheWirelessSteps() {
        DeviceSelectTypeActivity types = Robolectric.buildActivity(DeviceSelectTypeActivity.class).setup().get();
        GridView grid = types.findViewById(R.id.gv_smart_look);
        // The test relies on the grid listing types in DeviceType.values() order. The assertion
        // that follows confirms the tapped position maps to A2.
        int a2 = Arrays.asList(DeviceType.values()).indexOf(DeviceType.A2);
        HomeRig.tapItem(grid, a2);
        assertEquals(DeviceType.A2, DeviceBindChecker.getInstance().getDevice());
        // The test adds the gateway id "GW1" to the started intent, so the config screen's intent
        // can be checked to carry it on.
        Intent toFirst = started(types, DeviceWirelessAddFirstActivity.class).putExtra("device_id", "GW1");

        DeviceWirelessAddFirstActivity first = open(DeviceWirelessAddFirstActivity.class, toFirst);
        // The first wireless step shows the chosen type's second-step text, which shows the type
        // reached this screen.
        assertEquals(first.getString(DeviceType.A2.getSecondStepText()),
                ((TextView) first.findViewById(R.id.tv_device_tips)).getText().toString());
        tap(HomeRig.shownRow(first.findViewById(R.id.WDevice_GLW)));
        Intent toConfig = started(first, SmartGatewayCfgActivity.class);
        assertEquals(DeviceType.A2.getDeviceTAG(), toConfig.getStringExtra("device_type"));
        assertEquals("GW1", toConfig.getStringExtra("device_id"));

        // The second wireless step and the information screen are built with no intent. The
        // information screen is only checked to set up without failing.
        DeviceWirelessAddSecondActivity second = Robolectric.buildActivity(DeviceWirelessAddSecondActivity.class).setup().get();
        tap(HomeRig.shownRow(second.findViewById(R.id.WDevice_IC)));
        started(second, DeviceWifiSetActivity.class);
        Robolectric.buildActivity(DeviceInformationActivity.class).setup();
    }

    @Test
    public void offlineHelpLinksToTheWifiResetPage() {
        Intent fromCard = new Intent().putExtra("intent_bean", LockRig.bean("CAM1", "Q2P", "Porch camera"));
        CameraOfflineHelpActivity help = Robolectric.buildActivity(CameraOfflineHelpActivity.class, fromCard).setup().get();
        TextView text = help.findViewById(R.id.help_tv);
        Spanned shown = (Spanned) text.getText();
        // The test clicks the last clickable span, which is expected to be the Wi-Fi reset link at
        // the end of the help text.
        ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
        assertTrue(shown.toString().endsWith(help.getString(R.string.camera_offline_help_2)));
        links[links.length - 1].onClick(text);
        Intent toPage = started(help, BrowserActivity.class);
        // The page URL is the client's WIFI_SETTING_URL with the tag of the "Q2P" type appended.
        // The camera id and the reset_wifi flag travel with it.
        assertEquals(ApiClient.getInstance().WIFI_SETTING_URL + DeviceType.getDeveiceType("Q2P").getDeviceTAG(),
                toPage.getStringExtra("intent_string"));
        assertEquals("CAM1", toPage.getStringExtra("intent_device_Id"));
        assertTrue(toPage.getBooleanExtra("reset_wifi", false));
    }
}
