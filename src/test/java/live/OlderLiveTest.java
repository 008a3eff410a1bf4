package live;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selvomex.live.LiveRig;

import com.welnetra.common.home.HomeRig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import commonbase.bean.LiveInfo;
import commonbase.bean.VideoInfo;
import live.ui.activity.DeviceLiveActivity;
import live.ui.activity.LiveActivity;
import live.ui.activity.LiveCommentActivity;
import live.ui.activity.PhoneLiveEndActivity;

import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static com.selvomex.live.LiveRig.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 76: the older live screens, started as their older callers start them. */
@RunWith(RobolectricTestRunner.class)
public class OlderLiveTest {

    private final LiveRig rig = new LiveRig();
    private java.net.ServerSocket ingest;

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.initStorage();
        rig.server.live.certified(rig.userId, LiveRig.PHONE, "张三", "11010519491231002X");
        ingest = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()); // the RTMP ingest a push reaches
        rig.server.live.rtmpPort = ingest.getLocalPort();
        Thread accepting = new Thread(() -> {
            try {
                while (true) ingest.accept().getInputStream(); // held open as an RTMP server keeps a push
            } catch (java.io.IOException closed) {
                // the test ended
            }
        });
        accepting.setDaemon(true);
        accepting.start();
    }

    @After
    public void tearDown() throws Exception {
        ingest.close();
        rig.stop();
    }

    /** A phone live: cover and title, start on the server, end, and the end screen closes it without a replay. */
    @Test
    public void phoneLiveStartsAndEnds() throws Exception {
        LiveActivity live = open(LiveActivity.class, new Intent());
        // The user picks a cover once the screen shows the last live's (its answer sets the cover and title).
        HomeRig.awaitSettled();
        HomeRig.tap(HomeRig.shownRow(withText(live, "Replace the cover")));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // album
        shadowOf(Looper.getMainLooper()).idle();
        LiveRig.pickAndCropPhoto(live);
        ((EditText) live.findViewById(R.id.et_video_title)).setText("Evening walk");
        awaitOnMain(() -> "Uploaded successfully".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        HomeRig.tap(HomeRig.shownRow(withText(live, "Start the live")));
        String phoneLive = "phone-" + rig.userId;
        awaitOnMain(() -> rig.server.live.liveOf(phoneLive) != null);
        assertEquals("Evening walk", rig.server.live.liveOf(phoneLive).get("title"));
        awaitOnMain(() -> !live.findViewById(R.id.LaunchLive_VideoSetLayout).isShown()); // the app got the live and pushes

        HomeRig.tap(HomeRig.shownRow(live.findViewById(R.id.mClose)));
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) { // the end-live question (not a push notice)
            android.widget.TextView question = d.findViewById(com.welnetra.common.R.id.MessageDialog_Content);
            if (d.isShowing() && question != null && "End this live?".contentEquals(question.getText())) {
                HomeRig.tap(HomeRig.shownRow(d.findViewById(com.welnetra.common.R.id.MessageDialog_RightBtn)));
            }
        }
        Intent end = shadowOf(live).getNextStartedActivity();
        assertEquals(PhoneLiveEndActivity.class.getName(), end.getComponent().getClassName());
        awaitOnMain(() -> rig.server.live.liveOf(phoneLive) == null);
        PhoneLiveEndActivity endScreen = open(PhoneLiveEndActivity.class, end);
        HomeRig.tap(HomeRig.shownRow(withText(endScreen, "Close")));
        awaitOnMain(endScreen::isFinishing);
    }

    /** A device live again from my lives opens on the server with the camera; my lives then end it. */
    @Test
    public void deviceLiveStartsOnTheServer() {
        LiveInfo info = new LiveInfo();
        info.setDeviceId("cam-76");
        info.setGroupId("1");
        info.setGroupName("Life");
        info.setLiveTitle("Garden");
        info.setCoverURL("file:///cover.jpg");
        info.setVideoPwd("");
        DeviceLiveActivity screen = open(DeviceLiveActivity.class, new Intent().putExtra("intent_string", info));
        HomeRig.tap(HomeRig.shownRow(withText(screen, "Save")));
        awaitOnMain(() -> rig.server.live.liveOf("cam-76") != null);
        assertEquals("Garden", rig.server.live.liveOf("cam-76").get("title"));
        awaitOnMain(screen::isFinishing);

        // My lives (as the older my-live screen hosts its page): the row's options close the live.
        android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        mine.ui.fragment.MyLiveFragment lives = new mine.ui.fragment.MyLiveFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("intent_string", false);
        lives.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lives).commitNow();
        awaitOnMain(() -> withText(host, "Garden") != null);
        HomeRig.tap(HomeRig.shownRow(LiveRig.rowWith(host, "Garden", mine.R.id.older_item_action).findViewById(mine.R.id.older_item_action)));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // close the live
        shadowOf(Looper.getMainLooper()).idle();
        HomeRig.tap(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(mine.R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> rig.server.live.liveOf("cam-76") == null);
    }

    /** A short video handed on by the recorder is published: the video and its cover uploaded, the video saved. */
    @Test
    public void shortVideoIsPublished() throws Exception {
        java.util.HashMap<String, Object> recorded = new java.util.HashMap<>();
        recorded.put("userId", rig.userId);
        recorded.put("localVideoPath", file("clip.mp4"));
        recorded.put("localCoverPath", file("clip.jpg"));
        recorded.put("duration", "6000");
        recorded.put("uploadStatus", 0);
        recorded.put("createTime", "2026-12-15");
        live.ui.activity.PublishActivity publish = open(live.ui.activity.PublishActivity.class, new Intent().putExtra("intent_string", recorded));
        ((EditText) publish.findViewById(R.id.et_video_title)).setText("Sunset");
        HomeRig.tap(HomeRig.shownRow(withText(publish, "Publish")));
        awaitOnMain(() -> !rig.server.live.videosOf(rig.userId).isEmpty());
        assertEquals("Sunset", rig.server.live.videosOf(rig.userId).get(0).get("title"));
        assertEquals("1", rig.server.live.videosOf(rig.userId).get(0).get("status"));
    }

    private static String file(String name) throws Exception {
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getPath();
    }

    /** A comment typed under a live is sent to the server and listed. */
    @Test
    public void commentIsSent() {
        String liveId = rig.server.live.startLive(rig.userId, "cam-77", "Porch", "0");
        VideoInfo video = new VideoInfo();
        video.setCameraId(liveId);
        LiveCommentActivity screen = open(LiveCommentActivity.class, new Intent().putExtra("intent_bean", video));
        ((EditText) screen.findViewById(R.id.et_detail_Comment)).setText("Lovely flowers");
        HomeRig.tap(HomeRig.shownRow(withText(screen, "Send")));
        awaitOnMain(() -> !rig.server.live.commentsOf(liveId).isEmpty());
        Map<String, Object> comment = rig.server.live.commentsOf(liveId).get(0);
        assertEquals("Lovely flowers", comment.get("content"));
        awaitOnMain(() -> withText(screen, "Lovely flowers") != null);
    }
}
