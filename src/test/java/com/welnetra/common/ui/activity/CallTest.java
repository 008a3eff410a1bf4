/*
 * Tests the doorbell call path through the media engine's topic messages. A created and bound
 * NotifyService listens on the user's topic, and a DEVICE_CALL message there starts CallActivity.
 * Tapping answer starts IntercomActivity, which plays the stream with the password saved for the
 * device. The second test checks that destroying the service stops the old topic's messages from
 * reaching a new listener. Each test runs against a fresh CameraRig.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.db.DevicePwdDao;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.service.NotifyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // Created and bound before the message is published, so the service is already listening
        // on the user's topic.
        Robolectric.buildService(NotifyService.class).create().get().onBind(new Intent());

        // the camera publishes its call on the user's topic, as the engine relays it
        MediaControl.getInstance().sendMessageToTopic(AccountManager.getInstance().getUserId() + "-1f4",
                "{\"type\":\"DEVICE_CALL\",\"device_id\":\"QT20001\",\"device_type\":\"QT2\"}");
        // The call screen is started from the application, possibly off the main thread. peek
        // polls without taking the intent, which stays queued for the next line.
        awaitOnMain(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals("QT20001", ring.getStringExtra("intent_device_Id"));

        // Built from the received intent so the page sees the same device extras.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, ring).setup().get();
        nextTap();
        HomeRig.touch(HomeRig.shownRow(call.findViewById(R.id.call_cont)));
        Intent answer = shadowOf(call).getNextStartedActivity();
        assertEquals(IntercomActivity.class.getName(), answer.getComponent().getClassName());

        new DevicePwdDao(call).save("", "QT20001", "doorpass1", 0);   // the password the user gave this device
        // The password is saved before the page is built, and the final assertion checks that the
        // player picked it up.
        IntercomActivity intercom = Robolectric.buildActivity(IntercomActivity.class, answer).setup().get();
        CameraRig.showSurfaces(intercom);
        com.welnetra.common.widget.avlib.player.VideoPlayer player = intercom.findViewById(R.id.device_video_player);
        awaitOnMain(() -> {   // the page starts the stream 200 ms after the link: let the clock run
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            return player.getIsPlaying();
        });
        assertEquals("doorpass1", player.devicePwd);
    }

    /** Rule: a stopped notify service leaves its topic, so the next topic's listener hears none of the old one's calls. */
    @Test
    public void aStoppedNotifyServiceLeavesItsTopic() {
        // Order matters here: bind, destroy, and only then register the new listener.
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class).create();
        service.get().onBind(new Intent());
        service.destroy();
        // Copy-on-write because the listener can add from the engine's thread while the test reads
        // on main.
        List<String> heard = new CopyOnWriteArrayList<>();
        MediaControl.getInstance().setTopic("next", "1f4", heard::add);
        MediaControl.getInstance().sendMessageToTopic(AccountManager.getInstance().getUserId() + "-1f4", "old");
        MediaControl.getInstance().sendMessageToTopic("next-1f4", "new");
        // Wait until new arrives. Both sends came before it, so by then the old topic's message
        // would have had its chance.
        awaitOnMain(() -> heard.contains("new"));
        // Exactly one entry: the message on the old user topic never reaches the listener set for
        // next.
        assertEquals(Collections.singletonList("new"), heard);
    }
}
