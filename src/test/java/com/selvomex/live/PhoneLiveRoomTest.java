package com.selvomex.live;

import android.content.Intent;
import android.os.Looper;

import com.selvomex.live.activity.LiveFinishActivity;
import com.selvomex.live.activity.TXLiveRoomActivity;
import com.selvomex.live.liveroom.LiveRoomHandler;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.util.PopAnimations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The phone live room (TXLiveRoomActivity), resumed on an open phone live as MyLive/Home resume it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLiveRoomTest {

    private final LiveRig rig = new LiveRig();
    /**
     * Receives the room's RTMP push. It is opened in setUp and closed in tearDown before the rig
     * stops.
     */
    private ServerSocket ingest;

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.imLogin();
        // Port 0 lets the system pick a free port. The backlog of 1 is enough because the push
        // test accepts a single connection.
        ingest = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        // Set before any test starts its live, because the test expects the live's push address to
        // reach this socket.
        rig.server.live.rtmpPort = ingest.getLocalPort();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the socket first also makes an accept that is still blocked in the push test
        // throw, so the test thread does not hang.
        ingest.close();
        rig.stop();
    }

    /** The room joins the chat group, pushes to the live's RTMP address, and ending it closes the live. */
    @Test
    public void phoneRoomPushesAndEndsLive() throws Exception {
        // A null device id with type "1" starts a phone live. The returned id is the key used for
        // every later lookup of this live.
        String deviceId = rig.server.live.startLive(rig.userId, null, "Walk", "1");
        // accept blocks, so it runs on another thread while the main looper keeps driving the
        // room. Supplier cannot throw checked exceptions, so the IOException is wrapped.
        CompletableFuture<Socket> pushed = CompletableFuture.supplyAsync(() -> {
            try {
                return ingest.accept();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Intent intent = new Intent();
        PopAnimations.putLiveExtras(intent, rig.server.live.liveOf(deviceId));
        TXLiveRoomActivity room = open(TXLiveRoomActivity.class, intent);
        awaitOnMain(() -> "1人观看".equals(room.viewersNumView.getText().toString()));
        // Only main-looper time is advanced here, so the delayed push task comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // pushing starts a second after the room
        // The 10-second timeout fails the test if no push connection arrives. Only the arrival
        // matters, so the socket is closed at once.
        pushed.get(10, TimeUnit.SECONDS).close();

        HomeRig.touch(HomeRig.shownRow(room.findViewById(R.id.iv_tx_close)));
        LiveRig.settle(900); // the confirm drops taps within its throttle window
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        // The next screen starts only after the server call that ends the live returns. That is
        // why the server check below can come after it.
        awaitOnMain(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertNull(rig.server.live.liveOf(deviceId));
        Intent finish = shadowOf(room).getNextStartedActivity();
        assertEquals(LiveFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(true, finish.getBooleanExtra("IS_lIVE", false));
    }

    /** Two chat lines handed over in one IM batch both show, and what the user is typing stays. */
    @Test
    public void batchOfChatLinesAllShowAndInputStays() {
        String deviceId = rig.server.live.startLive(rig.userId, null, "Walk", "1");
        Intent intent = new Intent();
        PopAnimations.putLiveExtras(intent, rig.server.live.liveOf(deviceId));
        TXLiveRoomActivity room = open(TXLiveRoomActivity.class, intent);
        awaitOnMain(() -> "1人观看".equals(room.viewersNumView.getText().toString()));
        // Typed before the messages arrive, so the last assertion shows that the batch leaves the
        // input untouched.
        room.msgEdit.setText("Half a");

        // roomHelper is a private field. Reading it by reflection lets the test feed the listener
        // directly instead of sending messages through IM.
        LiveRoomHandler handler = ReflectionHelpers.getField(room, "roomHelper");
        handler.messageListener.onNewMessages(Arrays.asList(
                LiveRoomTest.text("{\"userName\":\"Amy\",\"content\":\"First\",\"icon\":\"\",\"userId\":\"u1\"}"),
                LiveRoomTest.text("{\"userName\":\"Bob\",\"content\":\"Second\",\"icon\":\"\",\"userId\":\"u2\"}")));
        // Each line shows as "userName:content". Both messages arrive in one call, so once the
        // first shows, the second must already be there.
        awaitOnMain(() -> LiveRig.withText(room, "Amy:First") != null);
        assertNotNull(LiveRig.withText(room, "Bob:Second"));
        assertEquals("Half a", room.msgEdit.getText().toString());
    }
}
