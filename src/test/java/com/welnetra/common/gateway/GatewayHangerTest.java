/*
 * Checks the clothes hanger screen, a home appliance rather than a gateway child, so it is opened
 * from a plain card and its motor and light fields are read from the server's home store. The test
 * taps Up and Light, then picks 30 minutes of wind dry on the count-down wheel. It checks the
 * countdown task that the gateway store receives.
 */
package com.welnetra.common.gateway;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.ClothesHangerActivity;
import com.welnetra.common.widget.wheelview.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;

/** The clothes hanger: up, light, and a timed wind-dry. */
@RunWith(RobolectricTestRunner.class)
public class GatewayHangerTest {

    private static final String HANGER = "CH2-1";
    private GatewayRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new GatewayRig().start();
        // The hanger is added as the user's own appliance of type CH2, not under GW1, which is why
        // the card below uses card and not childIntent.
        rig.server.gateways.addAppliance(rig.userId, HANGER, "CH2", "Balcony");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void upLightAndWindDryCountdown() {
        Intent card = new Intent(BaseContext.instance, ClothesHangerActivity.class);
        card.putExtra("intent_bean", card(HANGER, "CH2", "Balcony"));
        ClothesHangerActivity screen = launch(ClothesHangerActivity.class, card);
        settle(500);                                    // online state from device_detail

        tapNav(screen, R.id.device_info_ctrl_bar, "Up");
        awaitOnMain(() -> "up".equals(rig.server.home.fieldOf(HANGER, "motor_direction")));
        tapNav(screen, R.id.device_info_ctrl_bar, "Light");
        // Index 3 of the control bar is the light item, and its checked state follows the server's
        // answer.
        awaitOnMain(() -> navChecked(screen, R.id.device_info_ctrl_bar, 3));
        assertEquals("1", rig.server.home.fieldOf(HANGER, "light_switch"));

        tap(screen.findViewById(R.id.count_down_view).findViewById(R.id.cb_1));   // wind dry
        Dialog minutes = ShadowDialog.getLatestDialog();
        ((LoopView) minutes.findViewById(R.id.loopView_sum)).setCurrentPosition(2);  // 10, 20, [30] minutes
        // The wheel reads its selection from its drawn position, so it must be measured and drawn
        // before Done is tapped.
        draw(minutes.findViewById(R.id.loopView_sum));
        tap(HomeRig.shownRow(minutes.findViewById(R.id.btn_done)));
        awaitOnMain(() -> !rig.server.gateways.countdownsOf(HANGER).isEmpty());
        Map<String, Object> task = rig.server.gateways.countdownsOf(HANGER).get(0);
        // 30 minutes times 60 gives the 1800 seconds stored as t_time.
        assertEquals("1800", task.get("t_time"));
        assertEquals("0", ((Map<?, ?>) task.get("todo")).get("wind_dry"));
    }
}
