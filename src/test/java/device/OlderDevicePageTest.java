package device;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;
import device.ui.activity.DeviceDetailActivity;

import static org.junit.Assert.assertEquals;

/** Job 74: the older device page plays a camera, its pan/tilt reaches the camera; settings, alarms and cloud records. */
@RunWith(RobolectricTestRunner.class)
public class OlderDevicePageTest {

    private static final String RIS = "RIS0000000000001";
    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
        rig.addCamera(RIS, "RIS");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Opens the page as the device tab's list does (DeviceManager2.openDevice: the type, then the id). */
    private DeviceDetailActivity openPage(String id, DeviceType type) {
        DeviceManager2.getInstance().setDeviceType(type);
        DeviceDetailActivity page = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("intent_string", id)).setup().get();
        CameraRig.showSurfaces(page);
        return page;
    }

    @Test
    public void thePagePlaysTheCameraAndItsPanTiltTurnsIt() {
        DeviceDetailActivity page = openPage(RIS, DeviceType.RIS);
        VideoPlayer player = page.findViewById(device.R.id.DeviceDetail_VideoPlayer);
        // The page plays the camera a moment (200 ms) after its link is up.
        HomeRig.awaitOnMain(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return player.getIsPlaying();
        });

        DeviceRig.tap(page, "Pan/tilt");
        View up = DeviceRig.shown(page, "Up");
        long now = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        HomeRig.awaitOnMain(() -> !rig.server.device.movesOf(RIS).isEmpty());

        assertEquals(Collections.singletonList("1/0"), rig.server.device.movesOf(RIS));
    }
}
