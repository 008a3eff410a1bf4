/*
 * Drives SmartSocketActivity for one socket: it starts closed with no countdown, a Power tap sets
 * the server's power_switch to 1, and a 30-minute countdown chosen in the timing dialog is stored
 * as a gateway countdown task. A second launch then reads that task back and shows the remaining
 * time ticking. A new GatewayRig per test keeps the power field and the countdown list from
 * carrying over between tests.
 */
package com.welnetra.common.gateway;

import android.app.Dialog;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.SmartSocketActivity;
import com.welnetra.common.widget.wheelview.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A smart socket switched on and off, and its countdown set with SocketTimingDialog. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySocketTest {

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
    public void powerTogglesAndCountdownIsKeptOnTheGateway() {
        SmartSocketActivity screen = launch(SmartSocketActivity.class, childIntent(SmartSocketActivity.class, SOCKET, "G-C1", "Kettle"));
        awaitOnMain(() -> screen.getString(R.string.socket_close).equals(text(screen, R.id.tv_status)));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_timing_sum).getVisibility());   // no countdown runs

        // The status label changes only once the answer arrives, so the wait is on the text before
        // the server field is checked.
        tapNav(screen, R.id.device_info_ctrl_bar, "Power");
        awaitOnMain(() -> screen.getString(R.string.socket_open).equals(text(screen, R.id.tv_status)));
        assertEquals("1", rig.server.gateways.fieldOf(SOCKET, "power_switch"));

        tapNav(screen, R.id.device_info_ctrl_bar, "Countdown");   // 0 h 30 min
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LoopView) dialog.findViewById(R.id.loopView_second)).setCurrentPosition(30);
        // The minute wheel was set to 30 and the hour wheel left where it opened; both are drawn
        // before Done is tapped.
        draw(dialog.findViewById(R.id.loopView_hour));
        draw(dialog.findViewById(R.id.loopView_second));
        HomeRig.touch(HomeRig.shownRow(dialog.findViewById(R.id.btn_done)));
        awaitOnMain(() -> !rig.server.gateways.countdownsOf(GATEWAY).isEmpty());
        Map<String, Object> task = rig.server.gateways.countdownsOf(GATEWAY).get(0);
        // 30 minutes is stored as 1800 seconds, as a string.
        assertEquals("1800", task.get("t_time"));
        assertEquals(SOCKET, task.get("device_id"));

        // Opened again, the page resumes the countdown the gateway reports.
        SmartSocketActivity again = launch(SmartSocketActivity.class, childIntent(SmartSocketActivity.class, SOCKET, "G-C1", "Kettle"));
        awaitOnMain(() -> again.findViewById(R.id.tv_timing_sum).getVisibility() == View.VISIBLE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));   // the page ticks down
        // From 1800 s, about 3 s of ticking puts the shown time in minute 29; the text itself is
        // the failure message.
        assertTrue(text(again, R.id.tv_timing_sum), text(again, R.id.tv_timing_sum).contains("29"));
    }
}
