/*
 * Tests local media capture from the camera live page. A screenshot must produce a decodable .jpg
 * in the pictures directory. A recording longer than five seconds must produce one .mp4 in the
 * movies directory, which the album page then lists and plays. A three-second recording must leave
 * the clip count unchanged. clips, pictures and findRecycler read the directories and locate the
 * list inside the album pages. Each test watches a Q2P camera through a fresh CameraRig.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welnetra.common.R;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A snapshot or a recording of the live picture lands in the local album, which lists it. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {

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
    public void snapshotIsSavedAndShownInTheAlbum() {
        // The same directory the app saves snapshots to, so the test reads what the app wrote.
        File album = new File(FileUtils.getFilePath(Environment.DIRECTORY_PICTURES));
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));

        nextTap();
        HomeRig.touch(HomeRig.shown(live.ctrlBar, "Screenshot"));
        // Saving happens asynchronously, so poll until the file appears.
        awaitOnMain(() -> pictures(album).length == 1);
        Bitmap shot = BitmapFactory.decodeFile(pictures(album)[0].getPath());
        // A null bitmap would mean the saved file is not a decodable image.
        assertNotNull(shot);

        nextTap();
        HomeRig.touch(HomeRig.shown(live.bottomBar, "Photos"));
        Intent next = shadowOf(live).getNextStartedActivity();
        // The Photos button opens the album as ProfileActivity.
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        RecyclerView photos = findRecycler(profile.findViewById(R.id.cotentView));
        awaitOnMain(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);   // a day header and the photo
    }

    @Test
    public void recordingIsSavedAndListedInTheAlbumVideos() throws Exception {
        File movies = new File(FileUtils.getFilePath(Environment.DIRECTORY_MOVIES));
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.VideoPlayer_sound)));   // with sound: no "record muted?" question

        nextTap();
        HomeRig.touch(HomeRig.shown(live.ctrlBar, "Record"));
        // Recording starts on the tap itself, with no wait.
        assertTrue(live.videoPlayer.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));   // clips of 5 s or less are dropped
        HomeRig.touch(HomeRig.shown(live.ctrlBar, "Record"));
        // A 7 s recording keeps exactly one clip.
        File[] clips = clips(movies);
        assertEquals(1, clips.length);

        // The host's media framework reads the clip's length from what the engine wrote.
        String note = new String(Files.readAllBytes(clips[0].toPath()), StandardCharsets.ISO_8859_1);
        // Latin-1 maps each byte to one char, so binary content cannot break the scan for the
        // ms=<n> marker.
        Matcher ms = Pattern.compile("ms=(\\d+)").matcher(note);
        assertTrue(ms.find());
        // Registered under the clip's own path, with the parsed length in ms as duration and 0 as
        // the preparation delay, before the album is opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clips[0].getPath()), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(ms.group(1)), 0));

        nextTap();
        HomeRig.touch(HomeRig.shown(live.bottomBar, "Photos"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        // The right-hand tab switches the album to its second fragment, the video list.
        HomeRig.touch(HomeRig.shownRow(profile.findViewById(R.id.fragment_rb_right)));
        RecyclerView videos = findRecycler(profile.fragments.get(1).getView());
        awaitOnMain(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);   // a day header and the clip

        nextTap();
        // Row 0 is the day header, so row 1 is the clip.
        HomeRig.touch(HomeRig.reach(HomeRig.rowAt(videos, 1)));
        Intent play = shadowOf(profile).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        // The player gets the clip's file path as its video URI.
        assertEquals(clips[0].getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void recordingOfFiveSecondsOrLessIsNotKept() {
        File movies = new File(FileUtils.getFilePath(Environment.DIRECTORY_MOVIES));
        // Counts the clips already present, so the check holds even if earlier files remain in the
        // directory.
        int before = clips(movies).length;
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.VideoPlayer_sound)));

        nextTap();
        HomeRig.touch(HomeRig.shown(live.ctrlBar, "Record"));
        // 3 s is under the five-second threshold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        HomeRig.touch(HomeRig.shown(live.ctrlBar, "Record"));
        // The second tap still stops recording even though no clip is kept.
        assertFalse(live.videoPlayer.isRecording());
        assertEquals(before, clips(movies).length);
    }

    /**
     * listFiles returns null when the directory is missing or unreadable. An empty array keeps the
     * callers' length checks valid.
     */
    private static File[] clips(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    private static File[] pictures(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    /**
     * Depth-first search that returns the first RecyclerView under the view, or null when there is
     * none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
