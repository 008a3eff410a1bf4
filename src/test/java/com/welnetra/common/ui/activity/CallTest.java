package com.welnetra.common.ui.activity;

import android.content.Intent;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.service.NotifyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A QT2 calls; the push rings the call screen, and answering opens the intercom on the camera. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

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
    public void deviceCallRingsAndAnswerOpensTheIntercom() {
        rig.addCamera("QT20001", "QT2");
        Robolectric.buildService(NotifyService.class).create().get().onBind(new Intent());

        // the camera publishes its call on the user's topic, as the engine relays it
        MediaControl.getInstance().sendMessageToTopic(AccountManager.getInstance().getUserId() + "-1f4",
                "{\"type\":\"DEVICE_CALL\",\"device_id\":\"QT20001\",\"device_type\":\"QT2\"}");
        awaitOnMain(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals("QT20001", ring.getStringExtra("intent_device_Id"));

        CallActivity call = Robolectric.buildActivity(CallActivity.class, ring).setup().get();
        nextTap();
        HomeRig.touch(HomeRig.shownRow(call.findViewById(R.id.call_cont)));
        Intent answer = shadowOf(call).getNextStartedActivity();
        assertEquals(IntercomActivity.class.getName(), answer.getComponent().getClassName());

        IntercomActivity intercom = Robolectric.buildActivity(IntercomActivity.class, answer).setup().get();
        CameraRig.showSurfaces(intercom);
        com.welnetra.common.widget.avlib.player.VideoPlayer player = intercom.findViewById(R.id.device_video_player);
        awaitOnMain(() -> {   // the page starts the stream 200 ms after the link: let the clock run
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            return player.getIsPlaying();
        });
    }
}
