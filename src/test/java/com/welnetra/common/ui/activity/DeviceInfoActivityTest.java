/*
 * Tests the camera live page as a home card opens it, through CameraRig. The rig supplies camera
 * beans, the watched activity, and a server that records camera settings, pan/tilt moves and the
 * playing song. Each test taps controls by visible label or id, then waits on the main looper for
 * the page's model or the server to change. Talk is checked by what the engine returns for a
 * pushed audio frame. Pan/tilt is checked by the ordered list of moves the server received.
 */
package com.welnetra.common.ui.activity;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsania.avlib.basemedia.MediaControl;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import static org.robolectric.Shadows.shadowOf;

import static com.welnetra.common.camera.CameraRig.CAMERA_ID;
import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The camera live page, opened as a home card opens it: watch live (quality, sound, sleep,
 * light), two-way talk, pan/tilt, lullabies.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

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
    public void liveViewPlaysAndSwitchesQualitySoundAndSleep() {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));
        // The page returned by watch is already playing.
        assertTrue(live.videoPlayer.getIsPlaying());

        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.VideoPlayer_Clarity)));
        PopupWindow quality = shadowOf(live.getApplication()).getLatestPopupWindow();
        nextTap();
        HomeRig.touch(HomeRig.shownRow(quality.getContentView().findViewById(R.id.RB_VideoPlayer_SHD)));
        // Choosing SHD sets the camera's code rate to 1024 and the server's video_quality to 2.
        awaitOnMain(() -> "1024".equals(live.getCamera().getCodeRate()));
        assertEquals("2", rig.server.home.fieldOf(CAMERA_ID, "video_quality"));

        // The page starts muted. One tap unmutes both the player and the activity's own flag.
        assertTrue(live.videoPlayer.isMuted());
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.VideoPlayer_sound)));
        assertFalse(live.videoPlayer.isMuted());
        assertFalse(live.muted);

        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.iv_camera_is_open)));
        // The sleep control sets both the camera model's open flag and the server's sleep_switch
        // to 1.
        awaitOnMain(() -> "1".equals(live.getCamera().getIsOpen()));
        assertEquals("1", rig.server.home.fieldOf(CAMERA_ID, "sleep_switch"));
    }

    @Test
    public void warmLightSwitchReachesTheCamera() {
        // The G7 camera is registered with the server before it is watched, and its bottom bar
        // carries the warm light control.
        rig.addCamera("CAM0007", "G7");
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("CAM0007", "G7"));

        HomeRig.touch(HomeRig.shown(live.bottomBar, "Warm light"));
        awaitOnMain(() -> ((CheckBox) live.bottomBar.findViewById(R.id.radio_button_2)).isChecked());
        assertEquals("1", rig.server.home.fieldOf("CAM0007", "light_switch"));
    }

    @Test
    public void talkOpensAndClosesTheIntercom() throws Exception {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));
        // Before talk, a push returns 2. While talk is open it returns 0, and the second press
        // brings it back to 2.
        assertEquals(2, pushAudio());

        nextTap();
        HomeRig.touch(HomeRig.shown(live.bottomBar, "Talk"));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.iv_talk)));
        // The label switches to the talking text at once, but the audio result is checked only
        // after a settle.
        assertEquals(live.getString(R.string.being_talk), ((TextView) live.findViewById(R.id.tv_start_talk)).getText().toString());
        CameraRig.settle(50);
        assertEquals(0, pushAudio());

        Thread.sleep(600);   // the talk button ignores a second press within 500 ms
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.iv_talk)));
        assertEquals(2, pushAudio());
    }

    @Test
    public void panTiltTapStepsAndHoldMovesUntilRelease() throws Exception {
        CameraBean camera = CameraRig.camera("Q2P");
        camera.setSceneId("2");   // a themed room: the four cloud buttons steer
        DeviceInfoActivity live = CameraRig.watch(camera);
        View left = HomeRig.shown(live.getWindow().getDecorView(), "Turn left");
        // Confirms that the label belongs to the left cloud button.
        assertEquals(R.id.iv_cloud_left, left.getId());

        nextTap();
        finger(left, MotionEvent.ACTION_DOWN);
        // A quick press and lift sends a single 3/0 move with no stop.
        finger(left, MotionEvent.ACTION_UP);
        awaitOnMain(() -> rig.server.device.movesOf(CAMERA_ID).size() == 1);

        nextTap();
        finger(left, MotionEvent.ACTION_DOWN);
        CameraRig.nextTap();   // the press is held past the 1 s repeat
        Thread.sleep(1000);
        finger(left, MotionEvent.ACTION_UP);
        awaitOnMain(() -> rig.server.device.movesOf(CAMERA_ID).size() == 3);
        // The held press adds 3/1 from the repeat, then stop on release, after the earlier tap's
        // 3/0.
        assertEquals(Arrays.asList("3/0", "3/1", "stop"), rig.server.device.movesOf(CAMERA_ID));
    }

    @Test
    public void aFingerOnThePadsLeftTurnsTheCameraLeft() {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));   // no room: the pad steers
        View word = HomeRig.showing(live.getWindow().getDecorView(), "Left");

        nextTap();
        finger(word, MotionEvent.ACTION_DOWN);   // the word lies on the pad's left band and lets the finger through
        finger(word, MotionEvent.ACTION_UP);
        awaitOnMain(() -> rig.server.device.movesOf(CAMERA_ID).size() == 1);
        // The pad's left band sends the same 3/0 as a tap on the left cloud button.
        assertEquals(Arrays.asList("3/0"), rig.server.device.movesOf(CAMERA_ID));
    }

    @Test
    public void lullabyChosenFromTheListPlaysOnTheCamera() {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));
        nextTap();
        HomeRig.touch(HomeRig.shown(live.bottomBar, "Music"));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.iv_music_list)));

        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView songs = findRecycler(list.findViewById(R.id.recycle_view));
        // The list has three songs, and the wanted row is matched by name rather than position.
        awaitOnMain(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 3);
        View second = null;
        for (int i = 0; i < songs.getAdapter().getItemCount() && second == null; i++) {
            TextView name = HomeRig.rowAt(songs, i).findViewById(R.id.musicName);
            if (name != null && "Twinkle Twinkle Little Star".contentEquals(name.getText())) second = HomeRig.rowAt(songs, i);
        }
        // On failure the message reports how many rows are laid out and which layout manager is
        // used.
        assertTrue("rows: " + songs.getChildCount() + " lm " + songs.getLayoutManager(), second != null);
        HomeRig.touch(HomeRig.shown(second, "Twinkle Twinkle Little Star"));

        // Choosing that song makes the server report 2 as playing on the camera.
        awaitOnMain(() -> "2".equals(rig.server.device.playingOf(CAMERA_ID)));
    }

    /**
     * Pushes one all-zero 320-byte frame over P2P and returns the engine's result as an int.
     */
    private static int pushAudio() {
        return (int) MediaControl.getInstance().pushAudioData(new byte[320], 0, MediaControl.AgreementType.P2P);
    }

    /** A finger's press or lift on the middle of the view, dispatched to its window: what is drawn there takes it. */
    private static void finger(View view, int action) {
        int[] at = new int[2];
        // Window coordinates, because the event is dispatched at the root view.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and x and y are the view's centre, so whichever
        // view is drawn on top there receives the event.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        // Returns the event to its pool once dispatch is done.
        event.recycle();
    }

    private static RecyclerView findRecycler(View view) {
        // Depth-first: returns the first RecyclerView found, or null.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
