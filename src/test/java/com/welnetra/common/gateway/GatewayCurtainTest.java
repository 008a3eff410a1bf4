/*
 * Drives the curtain screen of gateway child CM-1 against the server GatewayRig starts, and checks
 * both what the screen sends and what it shows. The first test taps Close, Stop and Open on the
 * control bar, then drops the seek bar at 30. After each step it waits for the server's stored
 * open_pct or motor_direction. It then reopens the screen to see the stored position read back.
 * The second test binds the push channel, opens and destroys one screen, opens another and pushes
 * a device change, expecting only the live screen to update.
 */
package com.welnetra.common.gateway;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.DoorCurtainActivity;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.welnetra.common.gateway.GatewayRig.*;
import static org.junit.Assert.assertEquals;

/** A curtain closed, stopped, opened and set to a position. */
@RunWith(RobolectricTestRunner.class)
public class GatewayCurtainTest {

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
    public void closeStopOpenAndPosition() {
        DoorCurtainActivity screen = launch(DoorCurtainActivity.class, childIntent(DoorCurtainActivity.class, CURTAIN, "G-CM", "Curtain"));
        // The label shows 100 minus open_pct, so a fresh curtain at open_pct 0 reads 100%.
        String open = screen.getString(R.string.door_curtain_progress, 100) + "%";   // open_pct 0: the curtain drawn aside
        awaitOnMain(() -> open.equals(text(screen, R.id.tv_progress)));

        tapNav(screen, R.id.device_info_ctrl_bar, "Close");
        // Close drives open_pct to 100, the opposite end from the 0 shown at start.
        awaitOnMain(() -> "100".equals(rig.server.gateways.fieldOf(CURTAIN, "open_pct")));
        assertEquals("down", rig.server.gateways.fieldOf(CURTAIN, "motor_direction"));   // the motor's close
        tapNav(screen, R.id.device_info_ctrl_bar, "Stop");
        awaitOnMain(() -> "stop".equals(rig.server.gateways.fieldOf(CURTAIN, "motor_direction")));
        tapNav(screen, R.id.device_info_ctrl_bar, "Open");
        awaitOnMain(() -> "0".equals(rig.server.gateways.fieldOf(CURTAIN, "open_pct")));

        IndicatorSeekBar seek = (IndicatorSeekBar) screen.findViewById(R.id.thumb_seekBar_1);
        seek.setProgress(30);
        // Setting the progress alone sends nothing; the command goes out from the touch-release
        // callback, called by hand here.
        screen.onStopTrackingTouch(seek);       // the finger leaves the bar at 30
        awaitOnMain(() -> "30".equals(rig.server.gateways.fieldOf(CURTAIN, "open_pct")));

        DoorCurtainActivity again = launch(DoorCurtainActivity.class, childIntent(DoorCurtainActivity.class, CURTAIN, "G-CM", "Curtain"));
        // At open_pct 30 the label reads 100 - 30 = 70, while the seek bar itself holds the raw 30
        // checked below.
        String at30 = screen.getString(R.string.door_curtain_progress, 70) + "%";
        awaitOnMain(() -> at30.equals(text(again, R.id.tv_progress)));
        assertEquals(30f, ((IndicatorSeekBar) again.findViewById(R.id.thumb_seekBar_1)).getProgress(), 0.5f);
    }

    /** A closed curtain screen no longer follows the curtain; the open one does. */
    @Test
    public void aClosedCurtainScreenFollowsNoMore() throws Exception {
        // Pushes reach screens only through the bound notify service, so it is bound before either
        // screen opens.
        bindPushes();
        String open = RuntimeEnvironment.getApplication().getString(R.string.door_curtain_progress, 100) + "%";
        // Built through a controller rather than launch so the test can later pause, stop and
        // destroy this screen.
        ActivityController<DoorCurtainActivity> closed = Robolectric.buildActivity(DoorCurtainActivity.class,
                childIntent(DoorCurtainActivity.class, CURTAIN, "G-CM", "Curtain")).setup();
        awaitOnMain(() -> open.equals(text(closed.get(), R.id.tv_progress)));
        closed.pause().stop().destroy();

        DoorCurtainActivity screen = launch(DoorCurtainActivity.class, childIntent(DoorCurtainActivity.class, CURTAIN, "G-CM", "Curtain"));
        awaitOnMain(() -> open.equals(text(screen, R.id.tv_progress)));
        rig.server.notifyUser(rig.userId, "{\"type\":\"G_DEVICECHANGE\",\"data\":{\"device_id\":\"" + CURTAIN + "\",\"open_pct\":\"30\"}}");
        String at30 = screen.getString(R.string.door_curtain_progress, 70) + "%";
        awaitOnMain(() -> at30.equals(text(screen, R.id.tv_progress)));
        // The destroyed screen still reads 100%, so it stopped following pushes when it was
        // destroyed.
        assertEquals(open, text(closed.get(), R.id.tv_progress));
    }
}
