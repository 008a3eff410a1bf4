/*
 * Starts the NVR page directly with the camera extra it reads, after the fake server has been
 * given one NVR with six channels. It then waits for the player layout to reach page two and
 * checks that the current player shows the NVR itself and is playing. Six channels at four to a
 * page fill two pages.
 */
package com.welnetra.common.camera;

import android.content.Intent;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.NVRInfoActivity;
import com.welnetra.common.widget.avlib.player.NVRPlayerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The NVR view (nothing in the app opens it; started here as the host would, with the extra it reads). */
@RunWith(RobolectricTestRunner.class)
public class NVRInfoTest {

    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void theNvrChannelsAreLaidOutFourToAPage() {
        String nvr = rig.addCamera("NVR0001", "Q2P");
        // The flag alternates: true for channels 0, 2 and 4, false for 1, 3 and 5.
        for (int i = 0; i < 6; i++) rig.server.device.addNvrChannel(nvr, i % 2 == 0);
        NVRInfoActivity view = Robolectric.buildActivity(NVRInfoActivity.class,
                new Intent(BaseContext.instance, NVRInfoActivity.class).putExtra("intent_string", CameraRig.camera(nvr, "Q2P"))).setup().get();
        NVRPlayerLayout players = view.findViewById(R.id.NVRInfo_PlayerLayout);
        CameraRig.awaitOnMain(() -> players.getPageNumber() == 2);
        // The current player carries the NVR's own id, not a per-channel one.
        assertEquals(nvr, players.getCurrentPlayer().getDeviceVideo().getDeviceUUID());
        assertTrue(players.getCurrentPlayer().getDeviceVideo().IsPlay());
    }
}
