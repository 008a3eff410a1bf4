package com.welnetra.common.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.FullScreenActivity;
import com.welnetra.common.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live page's full-screen button; the picture keeps playing and its controls reach the
 * camera. And the full-screen video player (FullScreenActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFullScreenTest {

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
    public void fullScreenPlaysAndItsTalkAndSnapshotReachTheCamera() {
        File album = new File(FileUtils.getFilePath(Environment.DIRECTORY_PICTURES));
        int before = pictures(album);
        DeviceInfoActivity live = watchInFullScreen();
        assertTrue(live.fullScreen);
        assertEquals(View.GONE, live.findViewById(R.id.CommonNavBar).getVisibility());
        assertTrue(live.videoPlayer.getIsPlaying());

        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.iv_full_talk)));
        CameraRig.settle(50);
        assertEquals(0, MediaControl.getInstance().pushAudioData(new byte[320], 0, MediaControl.AgreementType.P2P));

        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.VideoPlayer_screen)));
        awaitOnMain(() -> pictures(album) == before + 1);

        nextTap();
        if (!live.findViewById(R.id.iv_screen_back).isShown()) {
            HomeRig.touch(live.videoPlayer);   // the controls hid after 3 s: a tap on the picture brings them back
            nextTap();
        }
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.iv_screen_back)));
        assertFalse(live.fullScreen);
        assertEquals(View.VISIBLE, live.findViewById(R.id.CommonNavBar).getVisibility());
    }

    @Test
    public void recordingStartedInFullScreenAfterATapOnThePictureRunsUntilStoppedAndIsKept() {
        File movies = new File(FileUtils.getFilePath(Environment.DIRECTORY_MOVIES));
        int before = clips(movies);
        DeviceInfoActivity live = watchInFullScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the controls hide after 3 s
        HomeRig.touch(live.videoPlayer);                                   // a tap on the picture brings them back

        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.VideoPlayer_audio)));
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));   // record while muted: yes
        assertTrue(live.videoPlayer.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue("the recording is still on 8 s later", live.videoPlayer.isRecording());

        HomeRig.touch(live.videoPlayer);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.VideoPlayer_audio)));
        assertFalse(live.videoPlayer.isRecording());
        assertEquals(before + 1, clips(movies));
    }

    /**
     * FullScreenActivity is not what the full-screen button opens: the live page starts it only for
     * a video picked from the gallery (its result 200; nothing asks for that pick first). Started
     * with the extra the live page passes, it plays that video and returns OK.
     */
    @Test
    public void fullScreenPlayerPlaysTheVideoItIsGivenAndReturnsOk() {
        String uri = "file:///sdcard/Movies/picked.mp4";
        FullScreenActivity player = Robolectric.buildActivity(FullScreenActivity.class,
                new Intent(BaseContext.instance, FullScreenActivity.class).putExtra("intent_string", uri)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(uri, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        player.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
    }

    /** Opens a Q2P camera's live page and taps its full-screen button. */
    private static DeviceInfoActivity watchInFullScreen() {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.VideoPlayer_FullScreen)));
        return live;
    }

    private static int clips(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".mp4"));
        return files == null ? 0 : files.length;
    }

    private static int pictures(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }
}
